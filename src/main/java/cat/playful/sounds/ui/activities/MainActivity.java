/*
 * Runs the app's main screen: a navigation drawer that swaps sound-list fragments into one
 * container, a banner ad strip, and a one-time purchase that removes ads. onCreate starts the
 * consent request, builds the views and drawer toggle, and connects the billing client, which
 * queries owned purchases. Consent and billing callbacks both end in showOrHideAds, which creates
 * or destroys the AdView according to UiUtils.isPremium. Once created, the AdView is reloaded
 * every 30 seconds by refreshRunnable until destroyAdView stops it. The toggle state survives
 * recreation and is driven by EventBus search events, which the activity receives only between
 * onResume and onPause.
 */
package cat.playful.sounds.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.events.EventCloseActionView;
import cat.playful.sounds.events.EventRefreshSounds;
import cat.playful.sounds.events.EventSearchViewExpanded;
import cat.playful.sounds.ui.components.CustomActionBarDrawerToggle;
import cat.playful.sounds.ui.fragments.DonateDialogFragment;
import cat.playful.sounds.ui.fragments.MainFragment;
import cat.playful.sounds.ui.fragments.PlaylistFragment;
import cat.playful.sounds.ui.fragments.PopularFragment;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.CaughtException;
import cat.playful.sounds.utils.ConsentUtils;
import cat.playful.sounds.utils.CrashlyticsUtils;
import cat.playful.sounds.utils.SharedPreferencesUtils;
import cat.playful.sounds.utils.UiUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * Bundle key under which onSaveInstanceState stores the toggle state and onCreate reads it
     * back.
     */
    private static final String STATE_DRAWER_TOGGLE_STATE = "drawerToggleState";

    /**
     * Assigned at the start of onCreate. refreshRunnable checks canRequestAds on it before every
     * load, so while ads cannot be requested the timer keeps running but sends nothing.
     */
    private ConsentInformation consentInformation;
    /**
     * Static, so it is shared by every instance of this activity in the process. getAndSet lets
     * only the first callback that reaches it call MobileAds.initialize, even across recreated
     * activities.
     */
    private static final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    // Handles instances
    private AdView adView;

    // Handles references
    private DrawerLayout drawerLayout;
    /**
     * Container the AdView is added to. onCreate sets its height to the adaptive banner height, so
     * the strip holds its space before any ad arrives.
     */
    private ViewGroup adsLayout;
    private NavigationView navigationView;
    /**
     * Placeholder shown instead of the AdView when no ad has loaded. Its visibility is always set
     * opposite to the AdView's.
     */
    private TextView noAdsView;

    private CustomActionBarDrawerToggle drawerToggle;

    /**
     * Set to null in onDestroy after endConnection, so every later use checks for null and isReady
     * first.
     */
    private BillingClient billingClient;

    /**
     * Created with the AdView in createAdView and set to null in destroyAdView. Null means no
     * refresh loop is active.
     */
    private Handler refreshHandler;
    /**
     * Set by the first successful load and cleared in destroyAdView. While it is true, a failed
     * refresh leaves the last ad on screen instead of the placeholder.
     */
    private boolean hasAdLoaded = false;

    /**
     * Self-rescheduling loader: each run requests one ad if consent allows, then posts itself
     * again.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the field rather than a captured handler, so once destroyAdView clears it the
            // loop ends without reposting.
            if (refreshHandler != null) {
                if (consentInformation != null && consentInformation.canRequestAds()) {
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    Log.d(TAG, "Requesting new ad");
                    AdRequest adRequest = adRequestBuilder.build();
                    // The AdView is shown before the result is known. The listener in createAdView
                    // then decides which of the two views stays visible.
                    noAdsView.setVisibility(View.INVISIBLE);
                    adView.setVisibility(View.VISIBLE);
                    // Errors from loading are logged and reported instead of thrown, so the
                    // reschedule below still runs and the next attempt happens.
                    try {
                        adView.loadAd(adRequest);
                    }
                    catch (Throwable e) {
                        Log.e(TAG, "Throwable occurred loading ad!", e);
                        CrashlyticsUtils.logException(new CaughtException("Exception while loading ad into AdView", e));
                    }
                }
                // Reposts whether or not a request was made. The loop keeps checking every 30000
                // ms (30 seconds) and starts loading as soon as canRequestAds turns true.
                refreshHandler.postDelayed(this, 30000);
            }
        }
    };

    // Hides ads for premium users; otherwise shows them unless only hiding was requested
    private void showOrHideAds(boolean onlyHide) {
        // Passing true, as onResume and the purchase listener do, can only remove ads. Creating
        // them is left to the consent callbacks.
        if (UiUtils.isPremium()) {
            destroyAdView();
            adsLayout.setVisibility(View.GONE);
            navigationView.getMenu().findItem(R.id.menu_donate).setVisible(false);
        } else if (!onlyHide) {
            adsLayout.setVisibility(View.VISIBLE);
            createAdView();
            navigationView.getMenu().findItem(R.id.menu_donate).setVisible(true);
        }

        // Runs on every call, whichever branch was taken, so insets are recomputed after the ads
        // strip appears or disappears.
        UiUtils.forceReapplyInsets(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen has to be installed before super.onCreate for the splash theme to be
        // handled.
        SplashScreen.installSplashScreen(this);
        this.getWindow().getDecorView();
        super.onCreate(savedInstanceState);

        // The success and failure paths below follow the same sequence: initialize the ads SDK at
        // most once, create ads if allowed and not premium, then apply privacy settings.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
            this,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, loadAndShowError -> {
                    // A form error is only logged. The flow continues, because consent stored
                    // earlier can still allow ads.
                    if (loadAndShowError != null) {
                        Log.w("Consent", String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
                    }
                    if (consentInformation.canRequestAds()) {
                        if (!UiUtils.isPremium() && !isDestroyed()) {
                            if (!isMobileAdsInitializeCalled.getAndSet(true)) {
                                MobileAds.initialize(this);
                            }
                            // Only the consent callbacks pass false, so these are the only paths
                            // that create the AdView. showOrHideAds uses adsLayout and
                            // navigationView, which are assigned further down in onCreate. A
                            // screen destroyed before consent answers creates none.
                            showOrHideAds(false);
                        }
                    }

                    // Called whether or not ads may be requested, so privacy settings are applied
                    // after every consent outcome.
                    UiUtils.applyPrivacySettings();
                }),
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w("Consent", String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));

                    // Gathering can fail while consent stored earlier still permits ads, so
                    // canRequestAds is checked here as well.
                    if (consentInformation.canRequestAds()) {
                        if (!UiUtils.isPremium() && !isDestroyed()) {
                            if (!isMobileAdsInitializeCalled.getAndSet(true)) {
                                MobileAds.initialize(this);
                            }
                            showOrHideAds(false);
                        }
                    }

                    UiUtils.applyPrivacySettings();
                }
        );

        // Sets layout resource and assigns views
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        adsLayout = findViewById(R.id.ads_layout);
        noAdsView = findViewById(R.id.no_ads_loaded_view);

        // The height is the adaptive banner's pixel height for the current screen width, taken
        // from getAdSize.
        LinearLayout.LayoutParams adsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getAdSize().getHeightInPixels(this));
        adsLayout.setLayoutParams(adsLayoutParams);

        // Removed at runtime, so the drawer shows no playlist entry.
        navigationView.getMenu().removeItem(R.id.menu_playlist);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // The toggle owns the toolbar navigation icon. Its state, MENU or ACTIONVIEW_UP, also
        // decides how onBackPressed behaves.
        drawerToggle = new CustomActionBarDrawerToggle(this, drawerLayout, R.string.menu_drawer_open, R.string.menu_drawer_close, toolbar);

        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.setScrimColor(ContextCompat.getColor(this, R.color.scrim_color));

        UiUtils.applyWindowInsetsForEdgeToEdgeWithToolbar(this);
        UiUtils.applyWindowInsetsForNavigationDrawer(this);
        UiUtils.applyWindowInsetsForAds(this, adsLayout, noAdsView);

        // Tapping the item that is already checked skips all of this and only closes the drawer.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            // Selects/highlights the menu items and carries out needed actions
            if (!menuItem.isChecked()) {

                // Playback stops before any section switch or screen launch, so no sound keeps
                // playing under the new content.
                SoundsPlayer.stopPlaying();

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
                if (fragment != null) {
                    // Clearing the transitions makes the outgoing fragment leave at once instead
                    // of animating.
                    fragment.setExitTransition(null);
                    fragment.setEnterTransition(null);
                }

                int menuItemId = menuItem.getItemId();

                // Only the three content sections become checked. Settings, help, share and donate
                // open something on top and leave the highlight where it was.
                if (menuItemId == R.id.menu_main) {
                    navigationView.setCheckedItem(menuItem);
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new MainFragment()).commit();
                } else if (menuItemId == R.id.menu_playlist) {
                    navigationView.setCheckedItem(menuItem);
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new PlaylistFragment()).commit();
                } else if (menuItemId == R.id.menu_popular) {
                    navigationView.setCheckedItem(menuItem);
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new PopularFragment()).commit();
                } else if (menuItemId == R.id.menu_settings) {
                    showSettings();
                } else if (menuItemId == R.id.menu_help) {
                    showHelp();
                } else if (menuItemId == R.id.menu_share) {
                    showShare();
                } else if (menuItemId == R.id.menu_donate) {
                    showDonateDialog();
                }
            }

            drawerLayout.closeDrawers();
            // Returning false stops NavigationView from marking the item itself, so highlighting
            // happens only through the setCheckedItem calls above.
            return false;
        });


        // Handles live purchase updates and also serves as the callback for queryPurchasesAsync,
        // so purchases owned at startup go through the same premium decision.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                // Premium becomes true only if some purchase contains remove_ads in PURCHASED
                // state. For example, a single PENDING remove_ads purchase leaves it false, stores
                // false and keeps the ads.
                boolean isPremium = false;
                for (Purchase purchase : purchases) {
                    // The !isPremium guard means only the first qualifying purchase is processed
                    // and acknowledged in one pass.
                    if (!isPremium && purchase.getProducts().contains("remove_ads") && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        isPremium = true;
                        Log.d("Billing", "Premium has been purchased, treating!");
                        if (!purchase.isAcknowledged()) {
                            Log.d("Billing", "Premium is not acknowledged, acknowledging now");
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();

                            // If the client is not ready, acknowledgement is skipped. The purchase
                            // stays unacknowledged and is handled again the next time this
                            // listener sees it, such as in the startup query.
                            if (billingClient != null && billingClient.isReady()) {
                                billingClient.acknowledgePurchase(
                                    acknowledgePurchaseParams,
                                    billingResult1 -> Log.d("Billing", "Premium has been acknowledged!")
                                );
                            }
                        }
                    }
                }

                // The old value is read before it is overwritten, so the toast appears only on a
                // change from not premium to premium, not on every startup query.
                boolean wasPremium = SharedPreferencesUtils.getBoolean("is_premium", false);
                boolean newPremium = isPremium;
                // Overwritten on every OK result. An OK result whose list has no purchased
                // remove_ads, for example an empty list, stores false.
                SharedPreferencesUtils.setBoolean("is_premium", isPremium);
                if (newPremium && !wasPremium) {
                    runOnUiThread(() -> Toast.makeText(MainActivity.this, R.string.iab_purchase_finished, Toast.LENGTH_LONG).show());
                }
                // Passing true can remove ads after a purchase but never creates them. It is
                // posted to the UI thread because the method changes views.
                runOnUiThread(() -> showOrHideAds(true));
            } else if (billingResult.getResponseCode() == 7) {
                // Item already owned: look up the owned purchases so their state decides premium
                if (billingClient != null && billingClient.isReady()) {
                    // Feeds the owned in-app purchases back into this same listener, so an already
                    // owned remove_ads is recognized by the loop above.
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build(),
                            this::onPurchasesUpdated
                    );
                }
            }
            }
        };

        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();

        // With pending one-time purchases enabled, such purchases reach the listener in PENDING
        // state and count as premium only once they are PURCHASED.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(purchasesUpdatedListener)
                .build();
        // After a successful connection, owned in-app purchases are queried through the listener,
        // which restores or clears premium on each start.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingClient != null && billingClient.isReady()) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.

                        billingClient.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder()
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build(),
                                purchasesUpdatedListener::onPurchasesUpdated
                        );
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        if (savedInstanceState == null) { // Runs on first-time construction of the activity
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new MainFragment()).commit();

            // Sets initial state for the drawer toggle
            drawerToggle.setCurrentState(CustomActionBarDrawerToggle.State.MENU);

            // Set stream volume to max
            if (SharedPreferencesUtils.getBoolean("max_volume_on_start", false)) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // A flags value of 0 changes the volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0 /* flags */);
            }
        } else {
            // Restore state
            drawerToggle.setCurrentState((CustomActionBarDrawerToggle.State) savedInstanceState.getSerializable(STATE_DRAWER_TOGGLE_STATE));
        }

        // The hardware volume keys then adjust the music stream, the same stream raised to maximum
        // above.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The guard is needed because EventBus throws when an already registered subscriber
        // registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Checked again on every resume, so ads are removed if premium changed while the screen
        // was away. Ads are never created here.
        showOrHideAds(true);
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(STATE_DRAWER_TOGGLE_STATE, drawerToggle.getCurrentState());
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }

        // Paired with the registration in onResume. Search events posted while paused are not
        // delivered to this activity.
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Ends the refresh loop together with the AdView, so no reload gets posted to a destroyed
        // activity.
        destroyAdView();
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toggle gets the home button first. Other menu items fall through to the default
        // handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While the search action view is open, back closes it and refreshes the list instead of
        // navigating.
        if (drawerToggle.getCurrentState() == CustomActionBarDrawerToggle.State.ACTIONVIEW_UP) {
            EventBus.getDefault().post(new EventCloseActionView());

            // Repost event to refresh list
            EventBus.getDefault().post(new EventRefreshSounds(null, false));

            return;
        }

        // Decided by back stack depth. With one entry, pop it and reset the toggle. With none,
        // close the drawer, return to MainFragment, or leave. With more, just pop.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            SoundsPlayer.stopPlaying();
            super.onBackPressed();
            // Popping the only back stack entry returns to the top level, so the toggle goes back to the menu state
            drawerToggle.animateToState(CustomActionBarDrawerToggle.State.MENU);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // With an empty back stack, back from another top-level section first returns to
            // MainFragment. Only from MainFragment does the default handling leave the activity.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
            } else {
                SoundsPlayer.stopPlaying();

                // Inflate MainFragment if it hasn't been inflated already
                if (!(getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment)) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
                    if (fragment != null) {
                        fragment.setExitTransition(null);
                        fragment.setEnterTransition(null);
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new MainFragment()).commit();
                    // This swap does not go through the drawer listener, so the highlight is moved
                    // to the main entry here.
                    navigationView.setCheckedItem(R.id.menu_main);
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            SoundsPlayer.stopPlaying();
            super.onBackPressed();
        }
    }

    /**
     * Delivered on the main thread. It shows ACTIONVIEW_UP while search is open and MENU once it
     * closes, and onBackPressed reads that state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSearchViewExpanded event) {
        if (event.isExpanded()) {
            drawerToggle.animateToState(CustomActionBarDrawerToggle.State.ACTIONVIEW_UP);
        } else {
            drawerToggle.animateToState(CustomActionBarDrawerToggle.State.MENU);
        }
    }

    private void showSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void showHelp() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    private void showShare() {
        // The share text is a store listing address built from this app's package name, offered
        // through the system chooser.
        AnalyticsHelper.trackEvent("share_app");

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
        String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sharingIntent, getString(R.string.share_chooser_title));
        startActivity(shareIntent);
    }

    private void showDonateDialog() {
        DonateDialogFragment donateDialogFragment = new DonateDialogFragment();
        // The tag lets the fragment manager identify the dialog.
        donateDialogFragment.show(getSupportFragmentManager(), "DonateDialogFragment");
    }

    /**
     * Starts buying remove_ads: it queries the product details, then launches the billing flow for
     * the first result. The purchase outcome arrives in purchasesUpdatedListener, not here. A
     * toast reports a client that is not ready, a failed or empty query, or a launch that did not
     * start.
     */
    public void showIabPurchaseDialog() {
        if (billingClient == null || !billingClient.isReady()) {
            Toast.makeText(MainActivity.this, R.string.iab_purchase_not_started, Toast.LENGTH_LONG).show();

            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("remove_ads")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                        // Process the result.
                        List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();

                        // An OK response with an empty list, for example an unknown product id,
                        // also ends in the failure toast.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                    ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetailsList.get(0))
                                                    .build()
                                    );
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();

                            // This result says only whether the purchase screen opened, not
                            // whether the purchase completed.
                            BillingResult billingResult1 = billingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
                            if (billingResult1.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                Toast.makeText(MainActivity.this, R.string.iab_purchase_not_started, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, R.string.iab_purchase_not_started, Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
    }

    private void createAdView() {
        // Does nothing when an AdView already exists, so repeated calls never stack views or
        // refresh loops.
        if (adView == null) {
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(getAdSize());

            adsLayout.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Switches to the placeholder only if no ad has loaded since this AdView was
                    // created. After the first success, failed refreshes keep the previous ad.
                    if (adView != null && !hasAdLoaded) {
                        adView.setVisibility(View.INVISIBLE);
                        noAdsView.setVisibility(View.VISIBLE);

                        prepareNoAdsView();
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (adView != null) {
                        hasAdLoaded = true;
                        adView.setVisibility(View.VISIBLE);
                        noAdsView.setVisibility(View.INVISIBLE);

                    }
                }
            });

            // Handler() binds to the calling thread's looper. The immediate post makes the first
            // request right away, and later ones follow every 30 seconds.
            refreshHandler = new Handler();
            refreshHandler.post(refreshRunnable);
        }
    }

    private void prepareNoAdsView() {
        // In both branches, the placeholder shows the ads-failed message and opens the donate
        // dialog when tapped.
        if (!ConsentUtils.hasAdsConsent()) {
            noAdsView.setText(R.string.main_ads_failed_message);
            noAdsView.setOnClickListener(v -> showDonateDialog());
        } else {
            noAdsView.setText(R.string.main_ads_failed_message);
            noAdsView.setOnClickListener(v -> showDonateDialog());
        }
    }

    /**
     * Converts the screen width from pixels to dp, truncating the result. For example, 1080 px at
     * density 2.625 gives 411.43, so 411 dp. The adaptive banner for the current orientation is
     * then sized from that width.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Clears hasAdLoaded so the next AdView starts with the placeholder rules again. Queued
     * refreshes are removed before the handler is set to null, so none fires afterward.
     */
    protected void destroyAdView() {
        if (adView != null) {
            hasAdLoaded = false;
            if (refreshHandler != null) {
                refreshHandler.removeCallbacks(refreshRunnable);
                refreshHandler = null;
            }

            // The view leaves the layout before destroy, and the field is set to null so
            // createAdView can build a new one later.
            adsLayout.removeView(adView);
            adView.destroy();
            adView = null;
        }
    }
}
