/*
 * Asks for three prank-mode options in an alert dialog and, on confirmation, starts
 * PrankModeActivity. The sound comes from the fragment arguments under EXTRA_SOUND, and the three
 * checkbox states are passed as the booleans "hideScreen", "delay" and "oneTime". The same choices
 * are tracked as yes/no values. Cancel only closes the dialog. Analytics records this screen on
 * resume and switches back to the previous view on dismiss.
 */
package cat.playful.sounds.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cat.playful.sounds.R;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.ui.activities.PrankModeActivity;
import cat.playful.sounds.utils.AnalyticsHelper;

public class PrankModeDialogFragment extends DialogFragment {

    public static final String TAG = "PrankModeDialogFragment";

    /**
     * Argument and intent extra key for the Serializable Sound; callers must put a Sound under it,
     * because confirming casts it and reads its id.
     */
    public static final String EXTRA_SOUND = "sound";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.prankmode_explanation_dialog_title);
        View rootView = View.inflate(getContext(), R.layout.dialog_prank_mode, null);
        final CheckBox hideScreenCheckBox = rootView.findViewById(R.id.prankmode_hide_screen);
        final CheckBox delayCheckBox = rootView.findViewById(R.id.prankmode_delay);
        final CheckBox oneTimeCheckBox = rootView.findViewById(R.id.prankmode_one_time);
        builder.setView(rootView);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Do nothing
            }
        });

        builder.setPositiveButton(R.string.prankmode_ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent prankModeIntent = new Intent(getContext(), PrankModeActivity.class);
                // The Serializable is copied from the arguments unchanged, so the activity reads
                // it under the same key.
                prankModeIntent.putExtra(EXTRA_SOUND, getArguments().getSerializable(EXTRA_SOUND));
                prankModeIntent.putExtra("hideScreen", hideScreenCheckBox.isChecked());
                prankModeIntent.putExtra("delay", delayCheckBox.isChecked());
                prankModeIntent.putExtra("oneTime", oneTimeCheckBox.isChecked());
                startActivity(prankModeIntent);
                // The same Sound is read again for its id; the three options are logged as yes or
                // no.
                AnalyticsHelper.trackEvent("enter_prank_mode", "id", ((Sound) getArguments().getSerializable(EXTRA_SOUND)).getId(), "hide_screen",
                        hideScreenCheckBox.isChecked() ? "yes" : "no", "delay", delayCheckBox.isChecked() ? "yes" : "no", "one_time",
                        oneTimeCheckBox.isChecked() ? "yes" : "no");
            }
        });
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.trackEnterView(requireActivity(), "Prank mode setup dialog screen");
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Called on both cancel and confirm, so analytics goes back to the screen that opened the
        // dialog.
        AnalyticsHelper.trackPreviousView(requireActivity());
        super.onDismiss(dialogInterface);
    }

}
