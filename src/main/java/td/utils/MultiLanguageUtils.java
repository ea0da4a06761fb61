/*
 * Maps a code to a Locale and sets it as the JVM default. It then applies the locale to the
 * resources of the application and of the current activity, each only when that object is
 * available. An unknown or null code returns before anything changes.
 */
package td.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.m2.m2frame.AppActivity;
import com.m2.m2frame.MainAppBaseData;

import java.util.Locale;

/**
 * Switches the app's locale to the game's language code ("1" Simplified Chinese ... "17"
 * Indonesian, the codes NOVASDKUtil.selectLanguage knows); other codes keep the current locale.
 */
public class MultiLanguageUtils {

    public static void selectLanguage(String code) {
        Locale locale = localeOf(code);
        if (locale == null) {
            return;
        }
        // The default locale is set even when neither the application nor the activity is
        // available.
        Locale.setDefault(locale);
        if (MainAppBaseData.getApplication() != null) {
            apply(MainAppBaseData.getApplication().getResources(), locale);
        }
        if (AppActivity.getActivity() != null) {
            apply(AppActivity.getActivity().getResources(), locale);
        }
    }

    private static void apply(Resources resources, Locale locale) {
        // Copies the current configuration so that only the locale differs, and
        // updateConfiguration then applies it to these resources with their display metrics.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static Locale localeOf(String code) {
        // A null code becomes the empty string, which matches no case and yields null.
        switch (code == null ? "" : code) {
            case "1": return Locale.SIMPLIFIED_CHINESE;
            case "2": return Locale.TRADITIONAL_CHINESE;
            case "3": return Locale.ENGLISH;
            case "4": return Locale.JAPANESE;
            case "5": return Locale.KOREAN;
            case "6": return Locale.FRENCH;
            case "7": return Locale.GERMAN;
            case "8": return Locale.ITALIAN;
            case "9": return new Locale("es");
            case "10": return new Locale("pt");
            case "11": return new Locale("ru");
            case "12": return new Locale("vi");
            case "13": return new Locale("th");
            // Codes 14 to 16 have no case and fall to default, leaving the locale unchanged.
            case "17": return new Locale("in");
            default: return null;
        }
    }
}
