/*
 * Stand-in for Google's UMP ConsentForm: only its dismissal callback, as no form is shown here.
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
