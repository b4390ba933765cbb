/*
 * Shows a fixed legal title and message with one OK button that dismisses the dialog, reporting
 * the screen to analytics on resume and returning to the previous view on dismiss.
 */
package cat.playful.sounds.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cat.playful.sounds.R;
import cat.playful.sounds.utils.AnalyticsHelper;

/**
 * A DialogFragment that shows the legal information.
 */
public class LegalInformationDialogFragment extends DialogFragment {

    /**
     * The fragment framework needs a public no-argument constructor to recreate the dialog, for
     * example after rotation.
     */
    public LegalInformationDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.help_legal_title)
                .setMessage(R.string.help_legal_explanation)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.trackEnterView(requireActivity(), "Legal information");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs however the dialog closes, whether through OK, back or an outside tap, and so
        // matches the trackEnterView call in onResume.
        AnalyticsHelper.trackPreviousView(requireActivity());
        super.onDismiss(dialog);
    }
}
