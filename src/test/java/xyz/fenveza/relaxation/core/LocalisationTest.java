/*
 * Checks that screens show translations fetched from the backend. The test stores German as the
 * app language, loads the backend's localisation through LangPresenter, then opens the intro and
 * reads its texts and the current language name. A text with no translation is reported back, and
 * the test finds the report in the backend's missing_translations table.
 */
package xyz.fenveza.relaxation.core;

import static org.junit.Assert.assertEquals;
import static xyz.fenveza.relaxation.core.AuthPresenterTest.value;

import android.app.Application;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import xyz.fenveza.relaxation.Await;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.Utils.DeviceData;
import xyz.fenveza.relaxation.Utils.LocaleManager;
import xyz.fenveza.relaxation.ui.activities.IntroActivity;
import xyz.fenveza.relaxation.ui.presenters.LangPresenter;

/** Localisation: the backend's languages and translations, by displayed text. */
@RunWith(RobolectricTestRunner.class)
public class LocalisationTest {
    private Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @Test
    public void screensShowTheBackendTranslationsAndReportTheMissingOnes() {
        LocaleManager.storeAppLanguage(app, "de");
        // Waiting for the first value makes sure the translations are loaded before the intro is
        // built.
        value(KoinJavaComponent.get(LangPresenter.class).getLocalization());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        assertEquals("Los geht's", ((TextView) intro.findViewById(R.id.button_intro_start)).getText().toString());
        assertEquals("Deutsch", LocaleManager.getCurrentLang(app, KoinJavaComponent.inject(LangPresenter.class)));
        // Missing translations are keyed by language, then a dot, then the md5 of "global." plus
        // the app's own string, so the key here starts with "de.".
        String untranslated = DeviceData.md5("global." + app.getString(R.string.vcw_intro_text));
        Await.until(() -> backend.table("missing_translations").containsKey("de." + untranslated));
    }
}
