/*
 * Checks the splash screen's start-up paths against a backend started for each test. A first run
 * registers the device, marks the intro as seen and goes to IntroActivity. A run with a stored
 * logged-in session renews it and goes to HomeActivity with the launch extras. nextStarted and
 * signIn are shared with PurchaseAtStartTest: the first advances the main clock until the splash
 * starts something, and the second puts an account and its device into the backend's tables.
 */
package xyz.fenveza.relaxation.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import xyz.fenveza.relaxation.Await;
import xyz.fenveza.relaxation.MyApplication;
import xyz.fenveza.relaxation.Provider.PrefManager;
import xyz.fenveza.relaxation.ui.activities.HomeActivity;
import xyz.fenveza.relaxation.ui.activities.IntroActivity;
import xyz.fenveza.relaxation.ui.activities.SplashActivity;
import xyz.fenveza.relaxation.util.PrefService;

/** Start: the splash screen signs the device in, loads the texts and moves on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @Test
    public void firstRunRegistersTheDeviceAndShowsTheIntro() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = nextStarted(splash);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        long deviceId = new PrefService(app).getDeviceId();
        // A registered device gets a non-zero id, 0 being PrefService's value before registration,
        // and that id is the key of the backend's devices table.
        assertNotEquals(0L, deviceId);
        assertTrue(backend.table("devices").containsKey(deviceId));
        // The intro flag is already set on the way to the intro.
        assertTrue(new PrefManager(app).getBooleanFalse("intro"));
    }

    @Test
    public void laterRunRenewsTheStoredSessionAndHandsTheLaunchExtrasToHome() {
        // Sets up what an earlier run leaves behind: the backend account and device, the stored
        // device id, LOGGED as "TRUE", and the intro seen.
        signIn(backend, 42L, "ann@example.com", "Ann");
        new PrefService(app).setDeviceId(42L);
        PrefManager prefs = new PrefManager(app);
        prefs.setString("LOGGED", "TRUE");
        prefs.setBoolean("intro", true);
        // The videoId extra must be passed on into Home's intent.
        Intent launch = new Intent(app, SplashActivity.class).putExtra("videoId", "7");

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();

        Intent next = nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("videoId"));
        // The app user's name comes from the backend account set up above.
        assertEquals("Ann", MyApplication.getInstance().getUser_2().getName());
    }

    /** The next screen the splash starts; its move to Home waits a second of the main clock. */
    static Intent nextStarted(ActivityController<SplashActivity> splash) {
        // idleFor advances the looper clock by 200 ms on each pass, so the one-second delayed
        // start runs after about five passes; a plain idle() would never reach it.
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(splash.get()).peekNextStartedActivity() != null;
        });
        // Getting rather than peeking consumes the intent, so later checks see only later starts.
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    /** An account in the backend, signed in on the device. */
    static JsonObject signIn(Backend backend, long deviceId, String email, String name) {
        // The account carries the fields the backend reads: id, email, name, password and a
        // sub_statuses object with no entries.
        JsonObject account = new JsonObject();
        account.addProperty("id", 1);
        account.addProperty("email", email);
        account.addProperty("name", name);
        account.addProperty("password", "");
        account.add("sub_statuses", new JsonObject());
        // Accounts are keyed by email and devices by id, and each device points at its account by
        // email.
        backend.table("accounts").put(email, account);
        JsonObject device = new JsonObject();
        device.addProperty("id", deviceId);
        device.addProperty("account", email);
        backend.table("devices").put(deviceId, device);
        return account;
    }
}
