/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump): consent is not required
 * here, so no form is ever shown. Like the real service, it answers later, on the main thread.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // No form is required, so there is nothing to show and no error.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(
                new FormError(FormError.INVALID_OPERATION, "Privacy options form is not required: there is nothing to show")));
    }
}
