/*
 * Answers whether analytics and ads may run, using IAB TCF consent strings stored in
 * SharedPreferences under IABTCF_ keys. Each string is a run of '0'/'1' characters, and item n is
 * granted when the character at index n-1 is '1'. A string that is absent or shorter than the
 * position means no consent. Analytics needs publisher consent for three categories. Ads need
 * purpose 1 consented together with the ADMOB vendor consent, plus, for each of four further
 * purposes, either legitimate interest or consent, each paired with the matching vendor flag.
 */
package cat.playful.sounds.utils;

import java.util.ArrayList;
import java.util.List;

public class ConsentUtils {

    public final static int CATEGORY_STORE_INFORMATION_ON_DEVICE = 1;
    public final static int CATEGORY_USE_COMBINED_STATISTICS = 9;
    public final static int CATEGORY_DEVELOP_AND_IMPROVE_SERVICES = 10;

    private final static String PUBLISHER_CONSENT_KEY = "IABTCF_PublisherConsent";

    /**
     * A missing key reads as "", so every category is false until a string is stored. For example,
     * "1000000011" gives true for 1, 9 and 10, and false for 2.
     */
    public static boolean hasConsent(int category) {
        String publisherConsentString = SharedPreferencesUtils.getString(PUBLISHER_CONSENT_KEY, "");
        return publisherConsentString.length() >= category && publisherConsentString.charAt(category - 1) == '1';
    }

    public static boolean hasAnalyticsConsent() {
        // All three categories must be granted; one missing category blocks analytics.
        return (hasConsent(CATEGORY_STORE_INFORMATION_ON_DEVICE) &&
                hasConsent(CATEGORY_USE_COMBINED_STATISTICS) &&
                hasConsent(CATEGORY_DEVELOP_AND_IMPROVE_SERVICES));
    }

    public static boolean hasAdsConsent() {
        final String PURPOSE_CONSENTS_KEY = "IABTCF_PurposeConsents";
        final String VENDOR_CONSENTS_KEY = "IABTCF_VendorConsents";
        final String VENDOR_LEGITIMATE_INTERESTS_KEY = "IABTCF_VendorLegitimateInterests";
        final String PURPOSE_LEGITIMATE_INTERESTS_KEY = "IABTCF_PurposeLegitimateInterests";

        // Used only as a 1-based position into the vendor consent and vendor legitimate-interest
        // strings.
        final int ADMOB = 755;

        String purposeConsents = SharedPreferencesUtils.getString(PURPOSE_CONSENTS_KEY, "");
        String vendorConsents = SharedPreferencesUtils.getString(VENDOR_CONSENTS_KEY, "");
        String vendorLegitimateInterests = SharedPreferencesUtils.getString(VENDOR_LEGITIMATE_INTERESTS_KEY, "");
        String purposeLegitimateInterests = SharedPreferencesUtils.getString(PURPOSE_LEGITIMATE_INTERESTS_KEY, "");

        boolean admobVendorConsent = hasAttribute(vendorConsents, ADMOB);
        boolean admobVendorLegitimateInterest = hasAttribute(vendorLegitimateInterests, ADMOB);

        // Purposes in this list must be explicitly consented.
        List<Integer> consentPurposeIds = new ArrayList<>();
        consentPurposeIds.add(1);

        // Purposes in this list pass with either legitimate interest or consent.
        List<Integer> legitimateInterestPurposeIds = new ArrayList<>();
        legitimateInterestPurposeIds.add(2);
        legitimateInterestPurposeIds.add(7);
        legitimateInterestPurposeIds.add(9);
        legitimateInterestPurposeIds.add(10);

        return (hasConsentFor(consentPurposeIds, purposeConsents, admobVendorConsent) &&
                hasConsentOrLegitimateInterestFor(legitimateInterestPurposeIds, purposeConsents, purposeLegitimateInterests, admobVendorConsent, admobVendorLegitimateInterest));
    }

    /**
     * Treats null the same as a string too short for the position. For example, index 755 on a
     * 100-character string gives false without reading past the end.
     */
    private static boolean hasAttribute(String input, int index) {
        if (input == null) {
            return false;
        }
        return input.length() >= index && input.charAt(index - 1) == '1';
    }

    /**
     * Stops at the first purpose without a '1'. If all purposes are present, the result is the
     * vendor consent flag, so an empty list reduces to vendorConsent alone.
     */
    private static boolean hasConsentFor(List<Integer> requiredPurposes, String purposeConsents, boolean vendorConsent) {
        for (int p : requiredPurposes) {
            if (!hasAttribute(purposeConsents, p))
                return false;
        }

        return vendorConsent;
    }

    /**
     * Each purpose must be matched as a pair: purpose legitimate interest with vendor legitimate
     * interest, or purpose consent with vendor consent. Purpose consent paired only with vendor
     * legitimate interest fails.
     */
    private static boolean hasConsentOrLegitimateInterestFor(List<Integer> requiredPurposes, String purposeConsents, String purposeLegitimateInterests, boolean vendorConsent, boolean vendorLegitimateInterest) {
        for (int p : requiredPurposes) {
            if (!((hasAttribute(purposeLegitimateInterests, p) && vendorLegitimateInterest) ||
                    (hasAttribute(purposeConsents, p) && vendorConsent)))
                return false;
        }

        return true;
    }
}
