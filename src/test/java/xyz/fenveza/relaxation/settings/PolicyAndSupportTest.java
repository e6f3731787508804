/*
 * Opens the policy, terms and contact screens the way other screens start them, then checks the
 * toolbar title and either the HTML shown in the WebView or the e-mail intent. openFromSettings
 * clicks a Settings row, captures the intent Settings started, checks its target class and builds
 * that activity from the same intent, so the row's extras reach it. The page HTML is loaded
 * asynchronously, so shownPage waits for loadDataWithBaseURL before reading it.
 */
package xyz.fenveza.relaxation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import backend.Backend;
import xyz.fenveza.relaxation.Await;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.Utils.LocaleManager;
import xyz.fenveza.relaxation.ui.activities.PolicyActivity;
import xyz.fenveza.relaxation.ui.activities.SettingsActivity;
import xyz.fenveza.relaxation.ui.activities.SupportActivity;

/** The privacy policy, the terms and the contact screen, as Settings and the billing screen open them. */
@RunWith(RobolectricTestRunner.class)
public class PolicyAndSupportTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test; these tests do not keep the returned instance.
        Backend.start();
    }

    /** The screen a Settings row starts, running. */
    private static <T extends AppCompatActivity> T openFromSettings(int row, Class<T> screen) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(row).performClick();
        // Reading the next started activity consumes it, so each Settings instance is inspected
        // once.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String shownPage(PolicyActivity policy) {
        ShadowWebView web = shadowOf((WebView) policy.findViewById(R.id.web_view));
        // Waits until loadDataWithBaseURL has been called, then returns the HTML passed to it.
        Await.until(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void settingsOpensThePrivacyPolicy() {
        PolicyActivity policy = openFromSettings(R.id.linearLayout_policy_privacy, PolicyActivity.class);
        assertEquals("Privacy policy", ((Toolbar) policy.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(shownPage(policy).startsWith("<h1>Privacy policy</h1>"));
    }

    @Test
    public void termsAreShownInTheAppLanguage() {
        // German is stored as the app language before the screen opens. The toolbar title is still
        // expected in English, while the page body must be German.
        LocaleManager.storeAppLanguage(RuntimeEnvironment.getApplication(), "de");
        // The extra's key is the literal text "R.id.term_and_services", with the resource id as
        // its value; this selects the terms page instead of the privacy policy.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PolicyActivity.class)
                .putExtra("R.id.term_and_services", R.id.term_and_services);
        PolicyActivity terms = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        assertEquals("Terms of service", ((Toolbar) terms.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(shownPage(terms).startsWith("<h1>Nutzungsbedingungen</h1>"));
    }

    @Test
    public void contactScreenWritesToTheSupportAddress() {
        SupportActivity support = openFromSettings(R.id.linearLayout_contact_us, SupportActivity.class);
        String address = support.getString(R.string.support_email);
        assertEquals(address, ((TextView) support.findViewById(R.id.text_support_email)).getText().toString());
        support.findViewById(R.id.button_support_write).performClick();
        // The write button starts a chooser, and the actual e-mail intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(support).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The mailto address must equal both the string resource and the address displayed on the
        // screen.
        assertEquals("mailto:" + address, email.getDataString());
    }
}
