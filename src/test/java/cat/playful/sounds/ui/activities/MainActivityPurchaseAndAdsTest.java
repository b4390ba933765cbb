/*
 * Runs MainActivity with billing that reports an unpaid user and ads that never load, and checks
 * how the screen responds. The tests cover the share entry's chooser, the fallback text in the ad
 * area, and the donate dialog with its failed purchase. They also cover a purchase completed
 * through TestPurchases and how the premium flag is reconciled with the store at each start. Every
 * test creates its activities through launch, and premium state is checked through
 * UiUtils.isPremium.
 */
package cat.playful.sounds.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cat.playful.sounds.R;
import cat.playful.sounds.utils.SharedPreferencesUtils;
import cat.playful.sounds.utils.UiUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestPurchases;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Share the app, the ad area, the donate dialog and the purchase, with the billing and ad
 * stand-ins of stubs/ (unpaid, no ad).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPurchaseAndAdsTest {

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Consent, billing setup and the first ad request answer after onCreate.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void shareAdFallbackDonateDialogAndUnpaidPurchase() {
        MainActivity activity = launch();
        NavigationView navigationView = activity.findViewById(R.id.navigation_view);

        navigationView.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the store listing address for the app's package.
        assertEquals("https://play.google.com/store/apps/details?id=cat.playful.sounds", share.getStringExtra(Intent.EXTRA_TEXT));

        // No ad loads, so the fallback text fills the ad area and opens the donate dialog.
        TextView noAdsView = activity.findViewById(R.id.no_ads_loaded_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ads_layout).getVisibility());
        assertEquals(View.VISIBLE, noAdsView.getVisibility());
        assertEquals(activity.getString(R.string.main_ads_failed_message), noAdsView.getText().toString());
        assertTrue(navigationView.getMenu().findItem(R.id.menu_donate).isVisible());
        // Tapping the fallback text opens the donate dialog fragment; idling lets the fragment
        // transaction commit.
        noAdsView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment donateDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DonateDialogFragment");
        assertNotNull(donateDialog);
        assertTrue(donateDialog.getDialog().isShowing());
        ((AlertDialog) donateDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Billing answers unpaid: nothing is on offer, so the purchase does not start.
        assertEquals(activity.getString(R.string.iab_purchase_not_started), ShadowToast.getTextOfLatestToast());
        // The purchase that never started leaves the app non-premium.
        assertFalse(UiUtils.isPremium());
    }

    @Test
    public void purchaseMadeByTestCodeMakesTheAppPremiumAndThanksOnce() {
        MainActivity activity = launch();

        // Completes a remove_ads purchase as if the store had reported it; idling delivers the
        // update to the activity.
        Purchase purchase = TestPurchases.complete(activity, "remove_ads");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(UiUtils.isPremium());
        // The purchase was acknowledged, the ad area and donate entry are hidden, and a thank-you
        // toast is shown.
        assertTrue(purchase.isAcknowledged());
        assertEquals(View.GONE, activity.findViewById(R.id.ads_layout).getVisibility());
        assertFalse(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menu_donate).isVisible());
        assertEquals(activity.getString(R.string.iab_purchase_finished), ShadowToast.getTextOfLatestToast());
        // Records the toast count so the restart below can prove no second thank-you toast
        // appears.
        int toastsShown = ShadowToast.shownToastCount();

        // The next start restores the purchase silently.
        MainActivity restarted = launch();
        // A second activity finds the same purchase at start and stays premium without a toast.
        assertTrue(UiUtils.isPremium());
        assertEquals(View.GONE, restarted.findViewById(R.id.ads_layout).getVisibility());
        assertEquals(toastsShown, ShadowToast.shownToastCount());
    }

    @Test
    public void premiumFlagFollowsTheStoreAtStart() {
        // A premium flag left from before, with no purchase in the store, is cleared.
        SharedPreferencesUtils.setBoolean("is_premium", true);
        // At start the store reports no purchase, so launch resets the leftover flag to false.
        launch();
        assertFalse(UiUtils.isPremium());
    }
}
