package xyz.fenveza.relaxation.Utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;
import java.util.Set;

import kotlin.Lazy;
import xyz.fenveza.relaxation.ui.presenters.LangPresenter;
import xyz.fenveza.relaxation.util.PrefService;

/**
 * The app language: a code among the backend's languages, kept by PrefService. Until one is chosen
 * or defaulted, the device language is used.
 */
public class LocaleManager {

    /** The context with its configuration set to the app language. */
    public static Context setLocale(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(getAppLang(context)));
        return context.createConfigurationContext(config);
    }

    /** The display name of the app language, as the backend's language list gives it. */
    public static String getCurrentLang(Context context, Lazy<LangPresenter> langPresenter) {
        return langPresenter.getValue().getMapLang().get(getAppLang(context));
    }

    public static void storeAppLanguage(Context context, String language) {
        new PrefService(context).setLanguage(language);
    }

    public static String getAppLang(Context context) {
        String language = new PrefService(context).getLanguage();
        return language != null ? language : Locale.getDefault().getLanguage();
    }

    /**
     * Keeps the stored language when the backend offers it; otherwise stores the device language,
     * or the first offered one when the device language is not among them.
     */
    public static void setDefaultLocale(Context context, Set<String> languages) {
        PrefService prefService = new PrefService(context);
        if (prefService.getLanguage() != null && languages.contains(prefService.getLanguage())) return;
        String device = Locale.getDefault().getLanguage();
        if (languages.contains(device)) {
            prefService.setLanguage(device);
        } else if (!languages.isEmpty()) {
            prefService.setLanguage(languages.iterator().next());
        }
    }
}
