/*
 * Builds a donation prompt from the dialog_donate layout, with a cancel button and a confirm
 * button that starts the purchase flow on a hosting MainActivity. Analytics records the donate
 * screen on resume and switches back to the previous view on dismiss.
 */
package cat.playful.sounds.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cat.playful.sounds.R;
import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.utils.AnalyticsHelper;

/**
 * A DialogFragment that shows a dialog to allow the user to donate.
 */
public class DonateDialogFragment extends DialogFragment {

    public static final String TAG = "DonateDialogFragment";


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        final View donateView = View.inflate(requireActivity(), R.layout.dialog_donate, null);
        builder.setView(donateView);
        // The listener is empty because AlertDialog buttons already close the dialog when tapped.
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {});
        builder.setPositiveButton(getString(R.string.donate_ok_button), (dialog, which) -> {
            // Under any host other than MainActivity, confirm only closes the dialog and starts no
            // purchase.
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showIabPurchaseDialog();
            }
        });

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.trackEnterView(requireActivity(), "Donate dialog screen");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Pairs with the trackEnterView call in onResume, so analytics returns to the screen shown
        // before the dialog.
        AnalyticsHelper.trackPreviousView(requireActivity());
        super.onDismiss(dialog);
    }
}
