/*
 * Static UI helpers for the sounds app. A sound's id picks a matching strong and pale tint from
 * two parallel 14-entry palettes, and these tints are applied as multiply filters to button
 * backgrounds, both in ordinary views and in widget RemoteViews, where drawables are first
 * rendered to bitmaps. Text helpers build an index letter, compact popularity labels,
 * search-normalized strings and credits HTML from string resources fetched through the application
 * singleton. A family of window-inset listeners pads bars, lists, snackbars, the drawer and ad
 * holders for edge-to-edge layouts, and several of them read the premium flag each time they run
 * to decide whether bottom insets are added. The remaining helpers cover the keyboard, debug text,
 * consent-driven collection flags and custom tabs.
 */
package cat.playful.sounds.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import cat.playful.sounds.R;
import cat.playful.sounds.SoundsApplication;
import cat.playful.sounds.database.entities.Sound;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.divider.MaterialDividerItemDecoration;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Random;

public class UiUtils {
    /**
     * Returns the strong tint for a sound id. The same id always produces the same seed, so it
     * always gets the same color. getRandomLightColor uses an identical seed and bound, so both
     * methods land on the same index: an id whose first nextInt(14) is 2 gets red here and light
     * red there. A null id throws.
     */
    private static int getRandomColor(String soundId){
        // 17L widens the int hash to long before multiplying, so the product never overflows int.
        Random rnd = new Random(17L * soundId.hashCode());
        // The random bound (14) has to match the number of cases.
        switch (rnd.nextInt(14)){
            case 0 : return 0xFFBBBBBB; // grey
            case 1 : return 0xFF555555; // darkgrey
            case 2 : return 0xFFFF0000; // red
            case 3 : return 0xFF00FF00; // green
            case 4 : return 0xFF0000FF; // blue
            case 5 : return 0xFFFFFF00; // yellow
            case 6 : return 0xFF00FFFF; // aqua
            case 7 : return 0xFFFF00FF; // fuchsia
            case 8 : return 0xFFFF8000; // orange
            case 9 : return 0xFF80FF00; // lime
            case 10: return 0xFF00FF80; // spring green
            case 11: return 0xFF0080FF; // blue-ish
            case 12: return 0xFF8000FF; // violet
            default: return 0xFFFF0080; // pink
        }
    }

    /**
     * This is the pale counterpart of getRandomColor. Changing the seed formula or the bound in
     * only one of the two methods would break the pairing between the strong and pale colors of a
     * sound.
     */
    private static int getRandomLightColor(String soundId) {
        Random rnd = new Random(17L * soundId.hashCode());
        // The random bound (14) has to match the number of cases.
        switch (rnd.nextInt(14)){
            case 0 : return 0xFFDDDDDD; // light grey
            case 1 : return 0xFFAAAAAA; // light darkgrey
            case 2 : return 0xFFBB8888; // light red
            case 3 : return 0xFF66BB66; // light green
            case 4 : return 0xFF8888BB; // light blue
            case 5 : return 0xFFBBBB66; // light yellow
            case 6 : return 0xFF66BBBB; // light aqua
            case 7 : return 0xFFBB88BB; // light fuchsia
            case 8 : return 0xFFBB8066; // light orange
            case 9 : return 0xFF80BB66; // light lime
            case 10 : return 0xFF66BB80; // light spring green
            case 11 : return 0xFF6680BB; // light blue-ish
            case 12 : return 0xFF8066BB; // light violet
            default: return 0xFFBB6680; // light pink
        }
    }

    /**
     * Gets the section letter for a sound. The localized name is uppercased in the default locale,
     * and the characters ¡, ¿, ' and space are removed, so "¡Hola" yields "H". NFD then splits an
     * accented letter into its base letter plus a combining mark, so substring(0, 1) turns "Á"
     * into "A". Ids starting with "zzzz_" get the extra-sounds section title instead of a letter.
     * A name made only of removed characters leaves an empty string, and substring(0, 1) then
     * throws.
     */
    public static String getFirstLatinLetter(Sound sound) {
        String soundName = SoundsApplication.getInstance().getString(sound.getStringResourceId()).toUpperCase(Locale.getDefault());
        String name =  Normalizer.normalize(
                soundName.replace("¡", "")
                        .replace("¿", "")
                        .replace("'", "")
                        .replace(" ", ""),
                Normalizer.Form.NFD);
        if (sound.getId().startsWith("zzzz_")) {
            return SoundsApplication.getInstance().getString(R.string.section_extra_sounds);
        }
        return name.substring(0, 1);
    }

    /**
     * Picks one of four format resources by threshold and passes a scaled number to it. For
     * example, 12,345,678 gives many_millions with the int 12. 2,500,000 gives millions with the
     * float 2.5. 45,678 gives thousands with 45, because integer division truncates. 999 gives
     * normal with 999.
     */
    public static String getFormattedPopularity(int popularity) {
        if (popularity >= 10_000_000) {
            return SoundsApplication.getInstance().getString(R.string.popularity_many_millions, popularity / 1_000_000);
        }
        if (popularity >= 1_000_000) {
            return SoundsApplication.getInstance().getString(R.string.popularity_millions, popularity / 1_000_000f);
        }
        if (popularity >= 1_000) {
            return SoundsApplication.getInstance().getString(R.string.popularity_thousands, popularity / 1_000);
        }
        return SoundsApplication.getInstance().getString(R.string.popularity_normal, popularity);
    }

    /**
     * These two arrays are parallel: entry j of the source array is replaced by entry j of the
     * destination array, so both must keep the same length (12). In non-simple mode, apostrophes,
     * the hyphen and the space become a space, and the listed punctuation is dropped. The "·"
     * entry maps to itself, so it changes nothing in that mode.
     */
    private static final String[] stripCharactersOrg = {"'", "’", "-", " ", "¡", "¿", "!", "?", ",", "\"", ".", "·"};
    private static final String[] stripCharactersDst = {" ", " ", " ", " ",  "",  "",  "",  "",  "", "",  "", "·"};

    /**
     * Lowercases the input in the default locale, then applies every replacement in array order.
     * With simple set, each listed character is removed, so "Don't stop!" becomes "dontstop".
     * Without it, the destination table is used, so the same input becomes "don t stop".
     */
    public static String stripCharacters(String input, boolean simple) {
        String target = input.toLowerCase();

        for (int j = 0; j < stripCharactersOrg.length; j++) {
            target = target.replace(stripCharactersOrg[j], simple ? "" : stripCharactersDst[j]);
        }

        return target;
    }

    /**
     * NFD decomposes accented characters, and the regex deletes the combining marks, leaving the
     * base letters. The result then goes through the non-simple strip. For example, "¿Qué?"
     * becomes "¿Que?" and then "que".
     */
    public static String removeDiacriticalMarksAndStrangeCharacters(String input) {
        String normalized = Normalizer.normalize(input, Normalizer.Form.NFD);
        String withoutDiacriticalMarks = normalized.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return stripCharacters(withoutDiacriticalMarks, false);
    }

    /**
     * The ';' replacement must run before the ':' one, because the ':' replacement adds "&#8203;",
     * whose ';' would otherwise become a line break. In the result, ';' breaks a line, ':' closes
     * the bold title, and '|' adds a small gap and opens bold for the next title.
     */
    public static Spanned getCreditsHtmlString() {
        // The leading "<b>" opens bold for the first title, since only later titles are preceded
        // by '|'. For example, "T:x;y|U:z" renders as bold T, then a break, then x and y on
        // separate lines, then a small gap and bold U before z.
        return Html.fromHtml("<b>" + SoundsApplication.getInstance().getString(R.string.about_credits_text)
                .replace(";", "<br />")
                .replace(":", "</b><br /><big>&#8203;</big>")
                .replace("|", "<small><small><small><small><br /><br /></small></small></small></small><b>"), (Html.FROM_HTML_MODE_LEGACY));
    }

    /**
     * mutate() gives this view its own drawable state, so the color filters do not spread to other
     * views built from the same resource. For a layer background, layer 0 gets the pale tint and
     * layer 1 the strong tint, so it needs at least two layers. Any other background gets only the
     * pale tint. A view without a background throws here.
     */
    public static void setBackgroundColorForImage(ImageView view, Sound sound) {
        Drawable dr = view.getBackground().mutate();

        if (dr instanceof LayerDrawable) {
            int backgroundColor = getRandomColor(sound.getId());
            int lightColor = getRandomLightColor(sound.getId());
            LayerDrawable layerDrawable = (LayerDrawable) dr;
            Drawable bg = layerDrawable.getDrawable(0).mutate();
            bg.setColorFilter(lightColor, PorterDuff.Mode.MULTIPLY);
            Drawable shape = layerDrawable.getDrawable(1).mutate();
            shape.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        } else {
            dr.setColorFilter(getRandomLightColor(sound.getId()), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * This applies the same two-tint scheme to a fresh bg_button drawable. The widget receives
     * pixels through setImageViewBitmap, so the tinted drawable is rendered to a bitmap before it
     * is handed over.
     */
    public static void setBackgroundColorForRemoteImageViewBorder(Context context, RemoteViews remoteViews, Sound sound) {
        Drawable dr = ResourcesCompat.getDrawable(context.getResources(), R.drawable.bg_button, context.getTheme()).mutate();

        if (dr instanceof LayerDrawable) {
            int backgroundColor = getRandomColor(sound.getId());
            int lightColor = getRandomLightColor(sound.getId());
            LayerDrawable layerDrawable = (LayerDrawable) dr;
            Drawable bg = layerDrawable.getDrawable(0).mutate();
            bg.setColorFilter(lightColor, PorterDuff.Mode.MULTIPLY);
            Drawable shape = layerDrawable.getDrawable(1).mutate();
            shape.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        } else {
            dr.setColorFilter(getRandomLightColor(sound.getId()), PorterDuff.Mode.MULTIPLY);
        }

        remoteViews.setImageViewBitmap(R.id.widget_sound_button_corners, drawableToBitmap(dr));
    }

    /**
     * Draws the drawable clipped to a circle. Its bitmap becomes a clamped shader, and the shader
     * is painted as a circle centered on a canvas of the drawable's intrinsic size. A drawable
     * without a positive intrinsic size gets a 1x1 canvas.
     */
    public static void setCircledImageForRemoteImageView(Context context, RemoteViews remoteViews, int drawableId) {
        Drawable dr = ResourcesCompat.getDrawable(context.getResources(), drawableId, context.getTheme()).mutate();
        float radius;

        Bitmap bitmap;
        if (dr.getIntrinsicWidth() <= 0 || dr.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(dr.getIntrinsicWidth(), dr.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(drawableToBitmap(dr), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setAntiAlias(true);
        paint.setShader(shader);

        // Uses half the smaller side, so the circle fits inside the bitmap. A 96x64 drawable gets
        // radius 32 centered at (48, 32), which crops 16 px from each side.
        radius = Math.min(dr.getIntrinsicHeight() / 2f, dr.getIntrinsicWidth() / 2f);

        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, radius, paint);
        remoteViews.setImageViewBitmap(R.id.widget_sound_button_image, bitmap);
    }

    /**
     * When the drawable is a BitmapDrawable that holds a bitmap, that bitmap is returned as is,
     * not redrawn. Otherwise the drawable is drawn into a new ARGB_8888 bitmap at its intrinsic
     * size. Drawables without a positive intrinsic size, such as plain color drawables, fall back
     * to 1x1.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Drawing needs bounds. This overwrites the drawable's existing bounds with the bitmap's
        // full area.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static void requestFocusAndShowKeyboard(final View view) {
        view.requestFocus();
        // The request is posted so it runs on a later pass of the view's message queue, after the
        // focus request above has taken effect.
        view.post(() -> {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        });
    }

    /**
     * Hides the keyboard through the window token of the given view, with no flags.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reads the "is_premium" preference, defaulting to false. The inset listeners below call this
     * every time they run.
     */
    public static boolean isPremium() {
        return SharedPreferencesUtils.getBoolean("is_premium", false);
    }

    /**
     * Builds a multi-line text where each line ends with " \n". It covers the version name, the
     * device name, the OS release and SDK level, the Play Services version and the premium flag.
     */
    public static String getDebugInfo(Context context) {
        String info = "";
        info += "App version: " + getVersionName(context) + " \n";
        info += "Device: " + getDeviceModelName() + " \n";
        info += "OS version: Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ") \n";
        info += "Play Services version: " + GoogleApiAvailability.getInstance().getApkVersion(context) + " \n";
        info += "Premium: " + isPremium() + " \n";
        return info;
    }

    /**
     * Any exception, including a missing package entry, yields "Unknown" instead of propagating.
     */
    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * Avoids repeating the maker in the name. Manufacturer "maker" with model "maker M1" gives
     * "Maker M1", and with model "M1" gives "Maker M1" as well. startsWith is case-sensitive, so
     * "Maker M1" with manufacturer "maker" takes the second branch.
     */
    private static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest untouched. A null or empty input
     * returns "".
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }

        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Crash, performance and analytics collection all follow the single analytics-consent answer.
     * trackProperties runs last, after all three flags are updated.
     */
    public static void applyPrivacySettings() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(ConsentUtils.hasAnalyticsConsent());
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(ConsentUtils.hasAnalyticsConsent());
        FirebaseAnalytics.getInstance(SoundsApplication.getInstance()).setAnalyticsCollectionEnabled(ConsentUtils.hasAnalyticsConsent());
        AnalyticsHelper.trackProperties();
    }

    /**
     * Opens the URL in a custom tab with app-colored toolbar and navigation bar. Any launch
     * failure, such as no app able to handle the URL, shows a toast instead of propagating.
     */
    public static void openExternalUrl(Context context, String url) {
        CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();
        customTabsIntentBuilder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(ContextCompat.getColor(context, R.color.toolbar_normal_bg_color))
                .setNavigationBarColor(ContextCompat.getColor(context, R.color.app_background))
                .build()
        );
        CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
        try {
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (Exception e) {
            Toast.makeText(context, R.string.error_link_cannot_be_opened, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets up edge-to-edge for screens using the window's action bar. It sets the cutout mode, the
     * navigation bar color and the window background, then installs a listener on the content
     * view. That listener pads the top by the status bar and cutout height and moves the
     * horizontal insets onto the action bar's padding.
     */
    public static void applyWindowInsetsForEdgeToEdgeWithActionBar(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // From R the mode is ALWAYS. Before R, SHORT_EDGES is used instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        } else {
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        activity.getWindow().setAttributes(lp);

        // The window is set to draw behind the system bars only from S onward.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
            activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, android.R.color.transparent));
        } else {
            // On older versions the navigation bar gets the app background color instead of being transparent.
            activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.app_background));
        }

        activity.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.window_background)));
        // The contrast setting exists only from Q, so older releases skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.getWindow().setNavigationBarContrastEnforced(false);
        }

        View mainView = activity.findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, (view, windowInsetsCompat) -> {
            Insets statusAndNavBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            view.setPadding(0, statusAndNavBars.top, 0, 0);

            View appBarContainer = activity.findViewById(R.id.action_bar_container);
            ViewGroup.MarginLayoutParams containerLayoutParams = (ViewGroup.MarginLayoutParams) appBarContainer.getLayoutParams();
            // The container's side margins and elevation are cleared so that the horizontal insets
            // are handled only by the action bar's padding.
            containerLayoutParams.leftMargin = 0;
            containerLayoutParams.rightMargin = 0;
            appBarContainer.setLayoutParams(containerLayoutParams);
            appBarContainer.setElevation(0);

            View appBar = activity.findViewById(R.id.action_bar);
            appBar.setPadding(statusAndNavBars.left, 0, statusAndNavBars.right, 0);

            // Posted, so the relayout happens after the current inset dispatch has finished.
            appBarContainer.post(() -> appBarContainer.requestLayout());

            // The insets are returned unconsumed so that child views still receive them.
            return windowInsetsCompat;
        });
    }

    /**
     * This follows the same window setup as the action-bar variant but listens on main_view. The
     * horizontal insets go to the toolbar's padding, and its elevation is cleared. No margins are
     * touched and no relayout is posted.
     */
    public static void applyWindowInsetsForEdgeToEdgeWithToolbar(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        } else {
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        activity.getWindow().setAttributes(lp);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
            activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, android.R.color.transparent));
        } else {
            // On older versions the navigation bar gets the app background color instead of being transparent.
            activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.app_background));
        }

        activity.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.window_background)));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.getWindow().setNavigationBarContrastEnforced(false);
        }

        View mainView = activity.findViewById(R.id.main_view);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, (view, windowInsetsCompat) -> {
            Insets statusAndNavBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            view.setPadding(0, statusAndNavBars.top, 0, 0);

            View toolbar = activity.findViewById(R.id.toolbar);
            toolbar.setPadding(statusAndNavBars.left, 0, statusAndNavBars.right, 0);
            toolbar.setElevation(0);

            // The insets are returned unconsumed so that child views still receive them.
            return windowInsetsCompat;
        });
    }

    /**
     * Side padding is rebuilt each time from the inset plus the dp margin, so repeated inset
     * passes never accumulate. For example, a 48 px left inset with a 16 dp margin at density 2.0
     * gives 48 + 32 = 80 px. The bottom gets the inset plus its margin only when premium;
     * otherwise the current bottom padding is kept. The top padding is always kept. The insets are
     * consumed, so children do not receive them.
     */
    public static void applyHorizontalWindowInsetsToViewWithLeftRightPaddingAndNonAdBottom(View view, int marginLeft, int marginRight, int marginBottom) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsetsCompat) -> {
            Insets statusAndNavBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(statusAndNavBars.left + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginLeft, v.getResources().getDisplayMetrics()),
                    v.getPaddingTop(),
                    statusAndNavBars.right + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginRight, v.getResources().getDisplayMetrics()),
                    isPremium() ? statusAndNavBars.bottom + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginBottom, v.getResources().getDisplayMetrics()) : v.getPaddingBottom());

            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Works like the method above, and also offsets the divider's start and end by the raw side
     * insets. The dp margins are not added to the divider.
     */
    public static void applyHorizontalWindowInsetsToViewWithLeftRightPaddingAndNonAdBottomAndDivider(View view, int marginLeft, int marginRight, int marginBottom, MaterialDividerItemDecoration divider) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsetsCompat) -> {
            Insets statusAndNavBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(statusAndNavBars.left + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginLeft, v.getResources().getDisplayMetrics()),
                    v.getPaddingTop(),
                    statusAndNavBars.right + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginRight, v.getResources().getDisplayMetrics()),
                    isPremium() ? statusAndNavBars.bottom + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginBottom, v.getResources().getDisplayMetrics()) : v.getPaddingBottom());

            divider.setDividerInsetStart(statusAndNavBars.left);
            divider.setDividerInsetEnd(statusAndNavBars.right);

            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Changes only the side padding; the top and bottom padding are kept.
     */
    public static void applyHorizontalWindowInsetsToViewWithLeftRightPadding(View view, int marginLeft, int marginRight) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsetsCompat) -> {
            Insets statusAndNavBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(statusAndNavBars.left + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginLeft, v.getResources().getDisplayMetrics()),
                    v.getPaddingTop(),
                    statusAndNavBars.right + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginRight, v.getResources().getDisplayMetrics()),
                    v.getPaddingBottom());

            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Unlike the premium-dependent variants, this always adds the bottom inset plus the margin.
     */
    public static void applyHorizontalAndBottomWindowInsetsToViewWithLeftRightBottomPadding(View view, int marginLeft, int marginRight, int marginBottom) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsetsCompat) -> {
            Insets statusAndNavBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(statusAndNavBars.left + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginLeft, v.getResources().getDisplayMetrics()),
                    v.getPaddingTop(),
                    statusAndNavBars.right + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginRight, v.getResources().getDisplayMetrics()),
                    statusAndNavBars.bottom + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginBottom, v.getResources().getDisplayMetrics()));

            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Uses margins instead of padding, each with an 8 dp base, which is 24 px at density 3. The
     * bottom margin includes the navigation inset only for premium. The snackbar view's layout
     * params must be MarginLayoutParams, or the cast throws.
     */
    public static void applyWindowInsetsForSnackbar(Snackbar snackbar) {
        ViewCompat.setOnApplyWindowInsetsListener(snackbar.getView(), (v, windowInsetsCompat) -> {
            Insets statusAndNavBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            int baseMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, v.getResources().getDisplayMetrics());
            layoutParams.leftMargin = statusAndNavBars.left + baseMargin;
            layoutParams.rightMargin = statusAndNavBars.right + baseMargin;
            layoutParams.bottomMargin = isPremium() ? baseMargin + statusAndNavBars.bottom : baseMargin;
            v.setLayoutParams(layoutParams);

            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Fits the side drawer to the insets. The top bar gets the status bar height, and the drawer
     * width becomes the left inset plus 320 dp. The menu list is padded in a posted task, after
     * the current pass. The header's container is shifted left by the inset, while the header's
     * padding moves its content back by the same inset plus 16 dp.
     */
    public static void applyWindowInsetsForNavigationDrawer(Activity activity) {
        ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(R.id.drawer_side_menu), (v, windowInsetsCompat) -> {
            Insets statusAndNavBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            View topBar = v.findViewById(R.id.nav_top_bar); // Background behind the statusbar
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topBar.getLayoutParams();
            layoutParams.height = statusAndNavBars.top; // Pad top by height of statusbar.
            topBar.setLayoutParams(layoutParams);

            ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            topParams.width = statusAndNavBars.left + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, activity.getResources().getDisplayMetrics());
            v.setLayoutParams(topParams);

            NavigationView navigationView = v.findViewById(R.id.navigation_view);

            navigationView.post(() -> {
                ViewGroup navigationDrawerContent = navigationView.findViewById(R.id.design_navigation_view);
                navigationDrawerContent.setPadding(statusAndNavBars.left, navigationDrawerContent.getPaddingTop(), navigationDrawerContent.getPaddingRight(), statusAndNavBars.bottom + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics()));
            });

            View headerView = navigationView.getHeaderView(0);
            ViewGroup headerViewParent = (ViewGroup) headerView.getParent();
            ViewGroup.MarginLayoutParams headerParams = (ViewGroup.MarginLayoutParams) headerViewParent.getLayoutParams();
            headerParams.leftMargin = -statusAndNavBars.left;
            headerViewParent.setLayoutParams(headerParams);
            headerView.setPadding(statusAndNavBars.left + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics()), headerView.getPaddingTop(), headerView.getPaddingRight(), headerView.getPaddingBottom());

            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Sets the outer ad holder's bottom margin to the bottom inset and pads the inner holder's
     * sides by the side insets plus 4 dp. The insets are returned unconsumed, so other views still
     * get them.
     */
    public static void applyWindowInsetsForAds(Activity activity, View outsideHolderLayout, View insideHolderLayout) {
        ViewCompat.setOnApplyWindowInsetsListener(outsideHolderLayout, (v, windowInsetsCompat) -> {
            Insets statusAndNavBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            layoutParams.bottomMargin = statusAndNavBars.bottom;
            v.setLayoutParams(layoutParams);

            insideHolderLayout.setPadding(statusAndNavBars.left + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, activity.getResources().getDisplayMetrics()),
                                    insideHolderLayout.getPaddingTop(),
                                    statusAndNavBars.right + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, activity.getResources().getDisplayMetrics()),
                                    insideHolderLayout.getPaddingBottom());

            return windowInsetsCompat;
        });
    }

    /**
     * Re-dispatches insets from the root, so every listener installed above runs again. Several of
     * them read isPremium() only when they run, so re-dispatching is what makes a changed flag
     * take effect.
     */
    public static void forceReapplyInsets(Activity activity) {
        Log.d("UIUtils", "Forcing a reapply of all insets");
        activity.getWindow().getDecorView().getRootView().requestApplyInsets();
    }
}
