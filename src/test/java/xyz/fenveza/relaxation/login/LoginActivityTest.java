/*
 * Drives LoginActivity under Robolectric through password login, account creation, e-mail link
 * login, Google and Facebook sign-in, each against a Backend started before every test. The
 * helpers click a view and then idle the main looper, so that UI work posted by the click runs
 * before the next step. Results that depend on a backend reply are awaited with Await.until.
 * assertSignedIn is the shared end check: the screen finishes with RESULT_OK, MyApplication holds
 * the user, and the same user is persisted in preferences. Accounts are seeded straight into the
 * backend's "accounts" table, keyed by e-mail and holding the SHA-1 of the password.
 */
package xyz.fenveza.relaxation.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginClient;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import xyz.fenveza.relaxation.Await;
import xyz.fenveza.relaxation.MyApplication;
import xyz.fenveza.relaxation.Provider.PrefManager;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.Utils.DeviceData;
import xyz.fenveza.relaxation.entity.relax_app_model.User;
import xyz.fenveza.relaxation.ui.activities.LoginActivity;

/** Each way of signing in from LoginActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Used as the accounts table key, as the typed login address, and inside the pattern that
     * finds the printed sign-in link.
     */
    private static final String EMAIL = "ann@example.com";

    private Backend backend;
    /**
     * Set only by open(), so open() must run before click, type or any assertion that reads the
     * screen.
     */
    private LoginActivity screen;

    @Before
    public void setUp() throws Exception {
        // Runs before each test and ahead of open(), so the backend is up before the activity
        // sends its first request.
        backend = Backend.start();
    }

    /**
     * Writes the account record directly, bypassing sign-up. The password is stored as
     * DeviceData.sha1Hash of the plain text, so typing "secret" later matches and typing "guess"
     * does not.
     */
    private void seedAccount(String password) throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("id", 7);
        account.addProperty("email", EMAIL);
        account.addProperty("name", "Ann");
        account.addProperty("password", DeviceData.sha1Hash(password));
        account.addProperty("subscribed", 0);
        account.addProperty("max_res", 1080);
        account.add("sub_statuses", new JsonObject());
        // The explicit type arguments fix the table's key and value types. The key is the e-mail,
        // the value the login looks up.
        backend.<String, JsonObject>table("accounts").put(EMAIL, account);
    }

    private void open() {
        // setup() runs create, start and resume, so the layout is inflated and findViewById
        // returns live views.
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // performClick runs the listener synchronously. Idling then runs whatever it posted to the
        // main thread, such as panel switches, before the next type or click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The screen finished with RESULT_OK and the app holds the signed-in user. */
    private void assertSignedIn(String email) {
        // Login finishes asynchronously after the backend replies, so this polls instead of
        // checking once.
        Await.until(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(email, MyApplication.getInstance().getUser_2().getEmail());
        // Checks persistence as well as memory: the LOGGED flag must read "TRUE" and
        // User.getFromPref must rebuild the same e-mail.
        PrefManager prefs = new PrefManager(screen);
        assertEquals("TRUE", prefs.getString("LOGGED"));
        assertEquals(email, User.getFromPref(prefs).getEmail());
    }

    /**
     * Clicks in the order a user would: pick password login, switch to the existing-account form,
     * fill both fields, then submit.
     */
    private void loginWithPassword(String password) {
        click(R.id.relative_layout_password_login);
        click(R.id.relative_layout_have_account);
        type(R.id.edit_text_email_login_acitivty, EMAIL);
        type(R.id.edit_text_password_login_acitivty, password);
        click(R.id.relative_layout_login_pass);
    }

    @Test
    public void passwordLoginSignsIn() throws Exception {
        seedAccount("secret");
        open();
        loginWithPassword("secret");
        assertSignedIn(EMAIL);
        // The device registered during this login sits under key 0 in the devices table, and its
        // "account" field must name the signed-in e-mail.
        assertEquals(EMAIL, backend.<Long, JsonObject>table("devices").get(0L).get("account").getAsString());
    }

    @Test
    public void wrongPasswordAndFormChecksShowTheirMessage() throws Exception {
        seedAccount("secret");
        open();
        loginWithPassword("guess");
        // The rejection also arrives after a backend round trip, and the screen must stay open.
        Await.until(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // These checks are asserted right after each click with no wait, so the form validates
        // locally. Validation order is traced by the steps below. An empty repeat field gives
        // "Fill all fields". Then "bob.example.com" gives "Wrong email". Then a correct e-mail
        // with pass1/pass2 gives "Wrong password".
        click(R.id.relative_layout_password_login);
        type(R.id.edit_text_full_name_new_account_activity, "Bob");
        type(R.id.edit_text_email_new_account_activity, "bob.example.com");
        type(R.id.edit_text_password_new_account_activity, "pass1");
        click(R.id.relative_layout_create_account);
        assertEquals("Fill all fields", ShadowToast.getTextOfLatestToast());
        type(R.id.edit_text_repeat_new_account_activity, "pass2");
        click(R.id.relative_layout_create_account);
        assertEquals("Wrong email", ShadowToast.getTextOfLatestToast());
        type(R.id.edit_text_email_new_account_activity, "bob@example.com");
        click(R.id.relative_layout_create_account);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // None of the rejected forms may reach the backend.
        assertFalse(backend.<String, JsonObject>table("accounts").containsKey("bob@example.com"));
    }

    @Test
    public void newAccountIsCreatedWithSha1OfThePasswordAndSignsIn() throws Exception {
        open();
        click(R.id.relative_layout_password_login);
        type(R.id.edit_text_full_name_new_account_activity, "Bob");
        type(R.id.edit_text_email_new_account_activity, "bob@example.com");
        type(R.id.edit_text_password_new_account_activity, "pass1");
        type(R.id.edit_text_repeat_new_account_activity, "pass1");
        click(R.id.relative_layout_create_account);
        Await.until(() -> screen.isFinishing());
        // The success toast comes from a string resource, so it is compared through getString
        // rather than as literal text.
        assertEquals(screen.getString(R.string.vcw_success_create_account), ShadowToast.getTextOfLatestToast());
        JsonObject account = backend.<String, JsonObject>table("accounts").get("bob@example.com");
        // The backend must receive the SHA-1 of "pass1", never the plain password.
        assertEquals(DeviceData.sha1Hash("pass1"), account.get("password").getAsString());
        assertEquals("Bob", MyApplication.getInstance().getUser_2().getName());
    }

    /** Starts an e-mail link login and returns the link the backend printed. */
    private String startEmailLinkLogin() {
        // The backend prints the sign-in link to System.out, so output is captured here. The
        // finally block restores the real stream even when an assertion fails, so later output is
        // not swallowed.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            click(R.id.relative_layout_phone_login);
            // For this flow the phone-number field takes the e-mail address.
            type(R.id.edit_text_phone_number_login_acitivty, EMAIL);
            click(R.id.relative_layout_confirm_phone_number);
            // The code-confirmation panel must be visible as soon as the click's posted work has
            // run.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_layout_otp_confirm_login_activity).getVisibility());
            // The matcher starts on empty input and is reset to the captured text on every poll.
            // find() succeeds once the line is printed, and group(1) is the run of non-whitespace
            // after the colon.
            Matcher link = Pattern.compile("Sign-in link for " + EMAIL + ": (\\S+)").matcher("");
            Await.until(() -> link.reset(printed.toString()).find());
            return link.group(1);
        } finally {
            System.setOut(out);
        }
    }

    private static void openLink(String link) throws Exception {
        // A real HTTP request to the printed link. A 200 status is expected, and the stream is
        // closed to release the connection.
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    @Test
    public void emailLinkLoginWaitsUntilTheLinkIsOpened() throws Exception {
        open();
        String link = startEmailLinkLogin();
        // The confirm button opens an app chooser, and no other activity may be started.
        click(R.id.relative_layout_confirm_top_login_activity);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Lets real time pass and runs any posted work, to show the screen is still waiting while
        // the link is unopened.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        openLink(link);
        assertSignedIn(EMAIL);
    }

    @Test
    public void googleSignInResultSignsIn() throws Exception {
        open();
        // Builds the account from JSON with an expiry one hour ahead, in seconds since the epoch:
        // current millis / 1000 + 3600.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g1\",\"tokenId\":\"google-id-token\","
                + "\"email\":\"gina@gmail.com\",\"displayName\":\"Gina\",\"expirationTime\":"
                + (System.currentTimeMillis() / 1000 + 3600) + ",\"obfuscatedIdentifier\":\"g1\",\"grantedScopes\":[]}");
        Intent result = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // onActivityResult is not public, so it is invoked reflectively. 9001 must be the request
        // code the screen uses for its Google sign-in result.
        ReflectionHelpers.callInstanceMethod(screen, "onActivityResult", ClassParameter.from(int.class, 9001),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, result));
        // The backend takes the token as the identity of the account.
        assertSignedIn("google-id-token");
    }

    /**
     * Stands in for Facebook's Graph server, not reachable here: the profile the screen asks for
     * after the login result. Other https addresses keep the JDK's own handler.
     */
    private static void serveFacebookProfile() throws Exception {
        // Created before the factory is installed, so this URL keeps the JDK's https handler. new
        // URL(https, spec) with the same protocol reuses that handler, which lets requests the
        // method does not serve itself escape the custom one.
        URL https = new URL("https://graph.facebook.com/");
        byte[] profile = "{\"id\":\"42\",\"name\":\"Fay\",\"picture\":{\"data\":{\"url\":\"https://example.com/fay.jpg\"}}}"
                .getBytes(StandardCharsets.UTF_8);
        try {
            // setURLStreamHandlerFactory may be set only once per JVM, and a second call throws an
            // Error, caught below. Returning null for non-https protocols leaves them on their
            // default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws java.io.IOException {
                    // Only a graph.* host with a path ending in /me gets the canned profile; every
                    // other https URL is reopened through the default handler.
                    if (!u.getHost().startsWith("graph.") || !u.getPath().endsWith("/me")) {
                        return new URL(https, u.toString()).openConnection();
                    }
                    // connect does nothing, and every read gets status 200 and a fresh stream over
                    // the same profile bytes.
                    return new HttpURLConnection(u) {
                        @Override public void connect() {}
                        @Override public void disconnect() {}
                        @Override public boolean usingProxy() { return false; }
                        @Override public int getResponseCode() { return 200; }
                        @Override public InputStream getInputStream() { return new ByteArrayInputStream(profile); }
                    };
                }
            });
        } catch (Error alreadyServed) {
            // set once per JVM
        }
    }

    @Test
    public void facebookLoginResultSignsIn() throws Exception {
        // Must be installed before open(), since the screen requests the profile once it has the
        // login result.
        serveFacebookProfile();
        // The SDK's default executor, AsyncTask's pool, fills up over a test run with SDK tasks that never end.
        FacebookSdk.setExecutor(Executors.newCachedThreadPool());
        open();
        // The token and the request must carry the application id the SDK was configured with.
        String appId = FacebookSdk.getApplicationId();
        // User id "42" matches the id in the served profile.
        AccessToken token = new AccessToken("fb-access-token", appId, "42", Collections.singleton("email"), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        LoginClient.Request request = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK,
                Collections.singleton("email"), DefaultAudience.FRIENDS, "rerequest", appId, "auth-1");
        // The extra key under which the SDK's login fragment delivers its result.
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.createTokenResult(request, token));
        // What the login button's activity result hands to the callback the screen registered on it.
        LoginButton button = screen.findViewById(R.id.sign_in_button_facebook);
        // The Login offset's request code routes this result to the login callback the screen
        // registered on the button.
        button.getCallbackManager().onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                Activity.RESULT_OK, result);
        // As with Google, the backend treats the token string as the account's identity.
        assertSignedIn("fb-access-token");
    }
}
