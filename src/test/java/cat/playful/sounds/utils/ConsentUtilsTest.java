package cat.playful.sounds.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The consent strings that the consent platform stores under the IAB TCF keys.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentUtilsTest {

    /** A vendor string where only the ad network's position (755) is set. */
    private static final String AD_VENDOR = "0".repeat(754) + "1";

    private static void store(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    @Test
    public void analyticsConsentNeedsPurposes1And9And10() {
        assertFalse(ConsentUtils.hasAnalyticsConsent());
        store("IABTCF_PublisherConsent", "100000001");
        assertFalse(ConsentUtils.hasAnalyticsConsent());
        store("IABTCF_PublisherConsent", "1000000011");
        assertTrue(ConsentUtils.hasAnalyticsConsent());
        store("IABTCF_PublisherConsent", "0111111111");
        assertFalse(ConsentUtils.hasAnalyticsConsent());
    }

    @Test
    public void adsConsentNeedsPurpose1ConsentAndTheOthersByConsentOrLegitimateInterest() {
        store("IABTCF_PurposeConsents", "1111111111");
        assertFalse(ConsentUtils.hasAdsConsent());
        store("IABTCF_VendorConsents", AD_VENDOR);
        assertTrue(ConsentUtils.hasAdsConsent());

        // Purposes 2, 7, 9 and 10 by legitimate interest, which needs the vendor's own one.
        store("IABTCF_PurposeConsents", "1");
        store("IABTCF_PurposeLegitimateInterests", "0100001011");
        assertFalse(ConsentUtils.hasAdsConsent());
        store("IABTCF_VendorLegitimateInterests", AD_VENDOR);
        assertTrue(ConsentUtils.hasAdsConsent());

        // Purpose 1 has no legitimate-interest route.
        store("IABTCF_PurposeConsents", "0");
        store("IABTCF_PurposeLegitimateInterests", "1111111111");
        assertFalse(ConsentUtils.hasAdsConsent());
    }
}
