/*
 * Tests the two Settings controls that call the backend: deleting the account and choosing the app
 * language. signIn puts a matching account and device 42 into the backend, stores device 42 in
 * PrefService, and saves the user both in preferences and in MyApplication, mirroring the app's
 * own sign-in. confirm presses the positive button of the most recent dialog and idles the main
 * looper. assertDeletedAndSignedOut waits for Settings to start HomeActivity, then checks the
 * backend records and the local sign-in state. The language tests first wait for LangPresenter's
 * language map to load, since the dialog is built from it.
 */
package xyz.fenveza.relaxation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import xyz.fenveza.relaxation.Await;
import xyz.fenveza.relaxation.MyApplication;
import xyz.fenveza.relaxation.Provider.PrefManager;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.Utils.LocaleManager;
import xyz.fenveza.relaxation.entity.relax_app_model.User;
import xyz.fenveza.relaxation.ui.activities.HomeActivity;
import xyz.fenveza.relaxation.ui.activities.SettingsActivity;
import xyz.fenveza.relaxation.ui.presenters.LangPresenter;
import xyz.fenveza.relaxation.util.PrefService;

/** Delete account and language: the Settings controls that go to the backend. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest {

    private static final String EMAIL = "ann@example.com";
    private Backend backend;
    private Application app;
    private PrefManager prf;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        prf = new PrefManager(app);
    }

    /** An account signed in on device 42, with the user stored as the app stores it. */
    private void signIn(String userJson) {
        // The key is the e-mail, the account that deletion must remove.
        backend.table("accounts").put(EMAIL, JsonParser.parseString("{\"id\":7,\"email\":\"" + EMAIL + "\"}"));
        // Device 42 is linked to the account, so deletion can be seen to unlink it.
        backend.table("devices").put(42L, JsonParser.parseString("{\"account\":\"" + EMAIL + "\"}"));
        // The delete and language requests identify the device by this stored id.
        new PrefService(app).setDeviceId(42L);
        // Gson maps the JSON names, such as paid, uhd and platform_pay, onto User, so each test
        // sets the subscription state through its JSON.
        User user = new Gson().fromJson(userJson, User.class);
        User.storeUser(prf, user);
        MyApplication.getInstance().setUser(user);
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Returns the confirmed dialog, so a caller can tell whether a new dialog opened after it.
     */
    private static AlertDialog confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void assertDeletedAndSignedOut(SettingsActivity a) {
        // Deletion completes after a backend reply, so this polls until Settings has started its
        // next screen.
        Await.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("isFromSettings", false));
        assertFalse(backend.table("accounts").containsKey(EMAIL));
        // The device record stays, but it must lose its "account" link.
        assertFalse(backend.<Long, JsonObject>table("devices").get(42L).has("account"));
        assertFalse(new PrefService(app).isLoggedIn());
        // Signing out also resets the maximum resolution to 0 and clears UHD.
        assertEquals(0, new PrefService(app).getMaxResolution());
        assertFalse(new PrefService(app).isUhd());
        assertNull(MyApplication.getInstance().getUser_2());
    }

    @Test
    public void deleteAccountOnlyWhenSignedIn() {
        SettingsActivity a = open();
        // With no signed-in user the delete row is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.relative_layout_delete_user).getVisibility());

        // paid 0 means a single confirmation deletes the account.
        signIn("{\"id\":7,\"email\":\"" + EMAIL + "\",\"paid\":0}");
        SettingsActivity b = open();
        b.findViewById(R.id.linearLayout_delete_user).performClick();
        confirm();
        assertDeletedAndSignedOut(b);
    }

    @Test
    public void subscriberConfirmsTwiceNamingTheStore() {
        // paid 1 with platform_pay "Android" requires a second dialog, whose message must name
        // GooglePlay. The account must still exist between the two confirmations.
        signIn("{\"id\":7,\"email\":\"" + EMAIL + "\",\"paid\":1,\"uhd\":1,\"platform_pay\":\"Android\"}");
        SettingsActivity a = open();
        a.findViewById(R.id.linearLayout_delete_user).performClick();
        AlertDialog first = confirm();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(second != first);
        String message = ((TextView) second.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("GooglePlay"));
        assertTrue(backend.table("accounts").containsKey(EMAIL));
        confirm();
        assertDeletedAndSignedOut(a);
    }

    @Test
    public void subscriberWithoutLoadedUserStillGetsTheSecondConfirmation() {
        signIn("{\"id\":7,\"email\":\"" + EMAIL + "\",\"paid\":1,\"platform_pay\":\"Android\"}");
        // MyApplication now holds no user, so the paid flag survives only in the copy signIn saved
        // to preferences. The second dialog must still appear.
        MyApplication.getInstance().setUser(null);
        SettingsActivity a = open();
        a.findViewById(R.id.linearLayout_delete_user).performClick();
        AlertDialog first = confirm();
        assertTrue(ShadowDialog.getLatestDialog() != first);
        assertTrue(backend.table("accounts").containsKey(EMAIL));
    }

    @Test
    public void okWithoutAPickKeepsAnUnlistedLanguage() {
        // The presenter comes from Koin. Its language map loads asynchronously and must be filled
        // before the dialog is opened.
        LangPresenter lang = KoinJavaComponent.inject(LangPresenter.class).getValue();
        Await.until(() -> !lang.getMapLang().isEmpty());
        // "xx" is not among the listed languages. Pressing OK without picking a row must keep it
        // and leave the screen open.
        LocaleManager.storeAppLanguage(app, "xx");
        SettingsActivity a = open();
        a.findViewById(R.id.linear_layout_item_language).performClick();
        confirm();
        assertFalse(a.isFinishing());
        assertEquals("xx", LocaleManager.getAppLang(app));
    }

    @Test
    public void languageChoiceIsStoredSentAndReloaded() {
        // Without a stored device id there is no device record for the language change to reach.
        new PrefService(app).setDeviceId(42L);
        LangPresenter lang = KoinJavaComponent.inject(LangPresenter.class).getValue();
        Await.until(() -> !lang.getMapLang().isEmpty());
        SettingsActivity a = open();
        a.findViewById(R.id.linear_layout_item_language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> codes = new ArrayList<>(lang.getMapLang().keySet());
        // The dialog has one row per language code, in the map's key order, so the index of "de"
        // in that order selects German.
        assertEquals(codes.size(), dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, codes.indexOf("de"), 0);
        confirm();

        // After a choice Settings finishes with RESULT_OK, saves the language for the device in
        // the backend, and starts a new SettingsActivity.
        Await.until(a::isFinishing);
        assertEquals("de", LocaleManager.getAppLang(app));
        assertEquals("de", backend.<Long, JsonObject>table("devices").get(42L).get("language").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        // Building the restarted Settings from the captured intent shows German resources: the
        // "Einstellungen" title and the "Deutsch" label.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("Einstellungen", ((Toolbar) again.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Deutsch", ((TextView) again.findViewById(R.id.text_lang)).getText().toString());
        // Leaving the new instance with Back must also report RESULT_OK.
        again.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }
}
