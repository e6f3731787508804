/*
 * Runs the sign-in screen, offering password login and registration, a code-by-mail login started
 * from the phone field, and Google and Facebook sign-in. Each path hands credentials to the
 * Koin-injected AuthPresenter and observes its lifecycle-bound result, where getError() carries a
 * Status and getData() the payload. On success most paths load the stored User into MyApplication,
 * set RESULT_OK and finish, sometimes opening GooglePlayBillingActivity. Steps are switched by
 * hiding and showing layout sections rather than by new screens. A global layout listener keeps
 * the focused field in view when the keyboard opens, and LoginPresenter reports back through the
 * LoginView callbacks loginSuccess and loginError.
 */
package xyz.fenveza.relaxation.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Observer;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import es.dmoral.toasty.Toasty;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import kotlin.Lazy;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

import xyz.fenveza.relaxation.MyApplication;
import xyz.fenveza.relaxation.Provider.PrefManager;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.Utils.DeviceData;
import xyz.fenveza.relaxation.Utils.LocaleManager;
import xyz.fenveza.relaxation.Utils.Util;
import xyz.fenveza.relaxation.api.apiClient;
import xyz.fenveza.relaxation.api.apiRest;
import xyz.fenveza.relaxation.api.model.LoginId;
import xyz.fenveza.relaxation.api.model.Resources;
import xyz.fenveza.relaxation.api.model.Status;
import xyz.fenveza.relaxation.entity.relax_app_model.AppLoginResponse;
import xyz.fenveza.relaxation.entity.relax_app_model.CheckLogin;
import xyz.fenveza.relaxation.entity.relax_app_model.User;
import xyz.fenveza.relaxation.purchase.GooglePlayBillingActivity;
import xyz.fenveza.relaxation.ui.presenters.AuthPresenter;
import xyz.fenveza.relaxation.ui.presenters.CheckLoginRequest;
import xyz.fenveza.relaxation.ui.presenters.LangPresenter;
import xyz.fenveza.relaxation.ui.presenters.LoginPresenter;
import xyz.fenveza.relaxation.ui.view.LoginView;
import xyz.fenveza.relaxation.ui.views.OtpEditText;

public class LoginActivity extends AppCompatActivity implements LoginView {

    public static final String WITH_EMAIL = "with_email";
    private static final String TAG = "LoginActivity";


    /**
     * Read permission requested by the Facebook login button, so the Graph "me" request may return
     * the email field.
     */
    private static final String EMAIL = "email";
    /**
     * Request codes matched in onActivityResult: RC_SIGN_IN for the Google sign-in intent and
     * RC_BILLING for the billing screen started from loginSuccess.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_BILLING = 9002;


    String VerificationCode = "";
    private Intent intent;
    private SignInButton sign_in_button_google;
    private LoginButton sign_in_button_facebook;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Preferences store that holds "TOKEN_USER" (the messaging token) and "LOGGED", and is reused
     * by the presenters' user storage.
     */
    private PrefManager prf;
    private TextView text_view_skip_login;
    /**
     * Blocking dialog shown by updateToken; dismissed in its network callbacks and also by
     * loginSuccess or loginError when still showing.
     */
    private ProgressDialog register_progress;

    private CallbackManager callbackManager; // Facebook
    /**
     * Filled by the Google or Facebook result handlers; updateToken and loginSuccess read them
     * afterwards, so they hold whatever the last provider set.
     */
    private String userToken, userName, userLastName, userEmail, userPhoto, userId;
    private String username_email;


    private LinearLayout linear_layout_new_account_activity;
    private LinearLayout linear_layout_password_input_login_activity;
    private RelativeLayout relative_layout_have_account;
    private RelativeLayout relative_layout_password_login;
    private ScrollView scroll_view;
    private EditText edit_text_email_login_acitivty;
    private EditText edit_text_password_login_acitivty;
    private RelativeLayout relative_layout_login_pass;

    private String phoneNum ="";
    private RelativeLayout relative_layout_confirm_full_name;
    private LinearLayout linear_layout_name_input_login_activity;
    private EditText edit_text_name_login_acitivty;
    private FrameLayout progressBar;
    /**
     * Taken from the launching intent; when true, a successful Google or Facebook sign-in also
     * opens GooglePlayBillingActivity.
     */
    private Boolean isFromFreeTrial = false;
    private RelativeLayout relative_layout_confirm_top_login_activity;
    private RelativeLayout relative_layout_phone_login;

    private LinearLayout linear_layout_phone_input_login_activity;
    private RelativeLayout relative_layout_confirm_phone_number;
    private EditText edit_text_phone_number_login_acitivty;
    private LinearLayout linear_layout_otp_confirm_login_activity;
    private OtpEditText otp_edit_text_login_activity;
    private EditText editText;
    private EditText edit_text_otp_1;
    private EditText edit_text_otp_2;
    private EditText edit_text_otp_3;
    private EditText edit_text_otp_4;
    private EditText edit_text_otp_5;
    private EditText edit_text_otp_6;
    private LinearLayout linear_layout_buttons_login_activity;
    /**
     * View id of the field that had focus before the keyboard scroll, so focus can be put back
     * after pageScroll moves it.
     */
    private int focusedTextId = 0;
    /**
     * Filled with six fields in initAction and scanned by keyboardLayoutListener, which
     * dereferences every slot, so all six must be set before the first layout pass.
     */
    private EditText[] newAccountEditTexts = new EditText[6];
    /**
     * Baseline content height in pixels for keyboard detection; only changed when the height moves
     * by more than 100 pixels.
     */
    private int mLastContentHeight = 0;
    private EditText edit_text_full_name_new_account_activity;
    private EditText edit_text_email_new_account_activity;
    private EditText edit_text_password_new_account_activity;
    private EditText edit_text_repeat_new_account_activity;
    private RelativeLayout relative_layout_create_account;
    private CountryCodePicker countryCodePicker;
    /**
     * Set by loginWithPhone so the next loginSuccess goes through checkLogin first; checkLogin
     * clears it once the server reports the user logged in.
     */
    private boolean isEmailRegister;

    /**
     * Both presenters are resolved by Koin on the first getValue() call, not when the activity is
     * constructed.
     */
    private final Lazy<AuthPresenter> presenter = KoinJavaComponent.inject(AuthPresenter.class);
    private final Lazy<LangPresenter> presenterLang = KoinJavaComponent.inject(LangPresenter.class);
    private RelativeLayout relative_layout_google_login;

    /**
     * Shows an error toast and finishes the activity.
     */
    public static void showErrorAndFinish(Activity mActivity, String message) {
        // Used by the Facebook cancel and error callbacks, so an abandoned Facebook login closes
        // this screen with a message.
        Toasty.error(mActivity, message, Toast.LENGTH_LONG).show();
        mActivity.finish();
    }

    /**
     * Created in onCreate with this activity as its LoginView; the result of its loginUser call
     * comes back through loginSuccess or loginError.
     */
    LoginPresenter loginPresenter;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale so resources resolve in the chosen language
        // before setContentView inflates the layout.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        loginPresenter = new LoginPresenter(LoginActivity.this);
        prf = new PrefManager(getApplicationContext());
        // The messaging token arrives asynchronously and is saved as TOKEN_USER; updateToken later
        // sends it as regID, so a call made before this listener fires sends the previously stored
        // value.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener( new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                prf.setString("TOKEN_USER", s);
            }
        });
        // An already logged-in user goes straight to HomeActivity. finish() does not return from
        // onCreate, so the rest of the setup below still runs on the closing activity.
        if (prf.getString("LOGGED").equals("TRUE")) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }

        initView();
        initAction();
        FacebookSignIn();
        // The Google client is built only when Play services are available; signIn reads
        // mGoogleSignInClient, which otherwise stays null.
        if (Util.checkPlayServices(this)) {
            GoogleSignIn();
        }
        // Must run after setContentView: it rewrites every non-empty TextView in the content tree
        // with its translated text.
        setTexts(getWindow().getDecorView().findViewById(android.R.id.content));
        // Before the first layout pass this height is usually 0, so the first real layout counts
        // as a rise of more than 100 pixels and sets the true baseline.
        mLastContentHeight = findViewById(android.R.id.content).getHeight();
    }

    /**
     * Binds every view field; must run before initAction and FacebookSignIn, which attach
     * listeners to these views.
     */
    public void initView() {
        linear_layout_password_input_login_activity = findViewById(R.id.linear_layout_password_input_login_activity);
        edit_text_full_name_new_account_activity = findViewById(R.id.edit_text_full_name_new_account_activity);
        edit_text_email_new_account_activity = findViewById(R.id.edit_text_email_new_account_activity);
        edit_text_password_new_account_activity = findViewById(R.id.edit_text_password_new_account_activity);
        edit_text_repeat_new_account_activity = findViewById(R.id.edit_text_repeat_new_account_activity);
        edit_text_email_login_acitivty = findViewById(R.id.edit_text_email_login_acitivty);
        edit_text_password_login_acitivty = findViewById(R.id.edit_text_password_login_acitivty);
        scroll_view= findViewById(R.id.scroll_view);
        relative_layout_login_pass= findViewById(R.id.relative_layout_login_pass);
        relative_layout_create_account = findViewById(R.id.relative_layout_create_account);
        relative_layout_password_login = findViewById(R.id.relative_layout_password_login);
        relative_layout_have_account = findViewById(R.id.relative_layout_have_account);
        edit_text_name_login_acitivty = findViewById(R.id.edit_text_name_login_acitivty);
        edit_text_phone_number_login_acitivty = findViewById(R.id.edit_text_phone_number_login_acitivty);
        otp_edit_text_login_activity = findViewById(R.id.otp_edit_text_login_activity);
        relative_layout_confirm_top_login_activity = findViewById(R.id.relative_layout_confirm_top_login_activity);
        relative_layout_google_login = findViewById(R.id.relative_layout_google_login);
        sign_in_button_google = findViewById(R.id.sign_in_button_google);
        sign_in_button_facebook = findViewById(R.id.sign_in_button_facebook);
        relative_layout_phone_login = findViewById(R.id.relative_layout_phone_login);
        relative_layout_confirm_phone_number = findViewById(R.id.relative_layout_confirm_phone_number);
        linear_layout_buttons_login_activity = findViewById(R.id.linear_layout_buttons_login_activity);
        linear_layout_new_account_activity = findViewById(R.id.linear_layout_new_account_activity);
        linear_layout_otp_confirm_login_activity = findViewById(R.id.linear_layout_otp_confirm_login_activity);
        linear_layout_phone_input_login_activity = findViewById(R.id.linear_layout_phone_input_login_activity);
        linear_layout_name_input_login_activity = findViewById(R.id.linear_layout_name_input_login_activity);
        relative_layout_confirm_full_name = findViewById(R.id.relative_layout_confirm_full_name);
        progressBar = findViewById(R.id.progress_bar);
        countryCodePicker = findViewById(R.id.CountryCodePicker);

    }
    public void initAction() {

        intent=getIntent();
        // Reads the extra only when present, so isFromFreeTrial keeps its false default otherwise.
        if (intent.hasExtra("isFromFreeTrial")) isFromFreeTrial = intent.getExtras().getBoolean("isFromFreeTrial");

        // Registered here and removed in onDestroy, so the listener does not outlive the activity.
        scroll_view.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);


        relative_layout_confirm_full_name.setOnClickListener(view -> {
            // Rejects names shorter than three characters, such as "Al" (length 2), with a toast.
            if (edit_text_name_login_acitivty.getText().toString().length() < 3) {
                Toasty.error(getApplicationContext(), "This name very shot ", Toast.LENGTH_LONG).show();
            }

        });

        relative_layout_confirm_top_login_activity.setOnClickListener(v -> {
            // Opens a chooser of installed mail apps so the user can read the code sent for the
            // phone-field login.
            Intent emailIntent = new Intent(Intent.ACTION_MAIN);
            emailIntent.addCategory(Intent.CATEGORY_APP_EMAIL);
            startActivity(Intent.createChooser(emailIntent, getString(R.string.vcw_chose_email_client)));
        });

        relative_layout_phone_login.setOnClickListener(v -> {

            // Each of these handlers moves between steps by hiding the current panel and showing
            // the next; no data is carried between them.
            linear_layout_buttons_login_activity.setVisibility(View.GONE);
            linear_layout_phone_input_login_activity.setVisibility(View.VISIBLE);

        });

        relative_layout_password_login.setOnClickListener(v -> {

            linear_layout_buttons_login_activity.setVisibility(View.GONE);
            linear_layout_new_account_activity.setVisibility(View.VISIBLE);

        });
        relative_layout_have_account.setOnClickListener(v -> {

            linear_layout_new_account_activity.setVisibility(View.GONE);
            linear_layout_password_input_login_activity.setVisibility(View.VISIBLE);

        });
        relative_layout_login_pass.setOnClickListener(v -> {
                progressBar.setVisibility(View.VISIBLE);
                String login = edit_text_email_login_acitivty.getText().toString();
                // The password is SHA-1 hashed and lowercased before sending, so the server only
                // receives the hex digest.
                String pass =
                        DeviceData.sha1Hash(edit_text_password_login_acitivty.getText().toString()).toLowerCase(Locale.ROOT);
                presenter.getValue().loginWithPassword(login, pass).observe(this,resources -> {
                    Log.e(TAG, "loginWithPassword: " + resources );
                    // Only a data value of exactly "ok" counts as success; any other data string
                    // is shown as the error text, and the spinner is hidden in both cases.
                    if (resources.getData() != null && resources.getData().equals("ok")) {
                        MyApplication.getInstance ().setUser (User.getFromPref (new PrefManager (LoginActivity.this)));
                        Log.e(TAG, "MyApplication.getInstance().setUser(new User());:");
                        setResult(Activity.RESULT_OK);
                        finish ();
                    } else {
                        Toasty.error(LoginActivity.this, resources.getData()).show();
                    }
                    progressBar.setVisibility(View.GONE);
                });

        });
        // Order matches the keyboard listener's scan; it does not affect which field gets focus,
        // only which ones are checked.
        newAccountEditTexts[ 0 ] = edit_text_full_name_new_account_activity;
        newAccountEditTexts[ 1 ] = edit_text_email_new_account_activity;
        newAccountEditTexts[ 2 ] = edit_text_password_new_account_activity;
        newAccountEditTexts[ 3 ] = edit_text_repeat_new_account_activity;
        newAccountEditTexts[ 4 ] = edit_text_email_login_acitivty;
        newAccountEditTexts[ 5 ] = edit_text_password_login_acitivty;

        relative_layout_confirm_phone_number.setOnClickListener(view -> {
            loginWithPhone();
        });

        relative_layout_create_account.setOnClickListener(view -> {
            // Checks run in order: any empty field, then a missing "@", then a password mismatch.
            // For example "x", "a@b", "p1", "p2" passes the first two and stops at "Wrong
            // password"; only input passing all three reaches registerWithPassword.
            if (edit_text_full_name_new_account_activity.getText().toString().equals("") ||
                    edit_text_email_new_account_activity.getText().toString().equals("") ||
                    edit_text_password_new_account_activity.getText().toString().equals("") ||
                    edit_text_repeat_new_account_activity.getText().toString().equals("")) {
                Toast.makeText(this, "Fill all fields", Toast.LENGTH_SHORT).show();
            } else {
                if (!edit_text_email_new_account_activity.getText().toString().contains("@"))
                    Toast.makeText(this, "Wrong email", Toast.LENGTH_SHORT).show();
                else if (
                        !edit_text_password_new_account_activity.getText().toString().equals(edit_text_repeat_new_account_activity.getText().toString()))
                    Toast.makeText(this, "Wrong password", Toast.LENGTH_SHORT).show();
                else registerWithPassword();
            }
        });

        relative_layout_google_login.setOnClickListener(view -> {
            signIn();
        });
        sign_in_button_google.setOnClickListener(view -> {
            signIn();
        });

    }

    /**
     * Trims name, email and password before hashing the password like the login path. Success
     * needs both a SUCCESS status and "ok" data and closes the screen without setting RESULT_OK; a
     * non-SUCCESS status shows nothing and only hides the spinner.
     */
    private void registerWithPassword() {
        Log.e(TAG, "registerWithPassword: " + "" );
        progressBar.setVisibility(View.VISIBLE);
        String name = edit_text_full_name_new_account_activity.getText().toString().trim();
        String login = edit_text_email_new_account_activity.getText().toString().trim();
        String pass =
        DeviceData.sha1Hash(edit_text_password_new_account_activity.getText().toString().trim()).toLowerCase(Locale.ROOT);
        presenter.getValue().registerWithPassword(login, pass, name).observe(this,resources -> {
            Log.e(TAG, "loginWithPassword: " + resources );
            if (resources.getError() == Status.SUCCESS) {
                if ("ok".equals(resources.getData())) {
                    Toasty.success( LoginActivity.this, R.string.vcw_success_create_account).show();
                    LoginActivity.this.finish();
                } else {
                    Toasty.error (LoginActivity.this,resources.getData()).show();
                }
            }
            progressBar.setVisibility(View.GONE);
        });
    }

    private void loginWithPhone() {
        progressBar.setVisibility(View.VISIBLE);
        Log.e(TAG, "loginWithPhone: " + "");
        // Sends the phone field's text to startLoginWithEmail; on SUCCESS the returned LoginId is
        // kept and loginWithEmail is polled, with emailLoginObserver handling each answer.
        presenter.getValue().startLoginWithEmail(edit_text_phone_number_login_acitivty.getText().toString()).observe(this,resources -> {
            if (resources.getError() == Status.SUCCESS) {
                loginId = resources.getData();
                presenter.getValue().loginWithEmail(
                        loginId)
                        .observe(LoginActivity.this, emailLoginObserver);
            }
        });
        // The UI switches to the code panel immediately, without waiting for the request above to
        // return.
        isEmailRegister = true;
        edit_text_phone_number_login_acitivty.clearFocus();
        linear_layout_phone_input_login_activity.setVisibility(View.GONE);
        linear_layout_otp_confirm_login_activity.setVisibility(View.VISIBLE);
        // Focus is requested one second later, letting the panel become visible and laid out
        // first.
        linear_layout_otp_confirm_login_activity.postDelayed( () -> {
            linear_layout_otp_confirm_login_activity.requestFocus();

        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on; a cancelled Google sign-in or billing flow leaves
        // this screen open unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_SIGN_IN) {
                getResultGoogle(GoogleSignIn.getSignedInAccountFromIntent(data));
                // The billing screen starts right after the Google request is sent, before
                // authGoogle has answered.
                if (isFromFreeTrial) {
                    startActivity(new Intent(LoginActivity.this, GooglePlayBillingActivity.class));
                }
            } else if (requestCode == RC_BILLING) {
                // Passes the billing result on to this activity's caller before closing.
                setResult(resultCode);
                finish();
            }
        }
    }

    public void GoogleSignIn() {
        // Requests an ID token for the configured web client id plus the email; that ID token is
        // what getResultGoogle sends to authGoogle.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    public void FacebookSignIn() {
        // Initializes the Facebook SDK and logs app activation before the button's callback is
        // registered.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplication());
        Log.d("LoginTest", "FacebookSignIn");
        // Initialize Facebook Login button
        callbackManager = CallbackManager.Factory.create();
        sign_in_button_facebook.setReadPermissions(Arrays.asList(EMAIL));
        sign_in_button_facebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                //Using Graph API
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // userEmail is always set to "" on this path. A missing name or
                            // picture field throws JSONException, which is only printed, so
                            // getResultFacebook is never reached.
                            userToken = loginResult.getAccessToken().getToken();
                            userId = loginResult.getAccessToken().getUserId();
                            userName = object.getString("name");
                            userEmail = "";
                            userPhoto = object.getJSONObject("picture").getJSONObject("data").getString("url");
                            getResultFacebook(object);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // Field list for the Graph "me" request; picture.type(large) supplies the
                // picture.data.url read above.
                parameters.putString("fields", "id,name,link,email,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                showErrorAndFinish(LoginActivity.this, "Operation has been cancelled ! ");
            }

            @Override
            public void onError(FacebookException exception) {
                showErrorAndFinish(LoginActivity.this, "Operation has been cancelled ! ");
            }
        });
    }

    private void getResultFacebook(JSONObject jsonObject) {
        Log.d(TAG, "Facebook JSON " + jsonObject);
        // Only the access token is sent to authFacebook; the JSON object is just logged.
        presenter.getValue().authFacebook(userToken).observe(this, resources -> {
            Log.e(TAG, "signInWithCredential:" + resources);
            if (resources.getError() == Status.SUCCESS) {
                MyApplication.getInstance ().setUser (User.getFromPref (new PrefManager (LoginActivity.this)));
                setResult(Activity.RESULT_OK);
                Log.e(TAG, "MyApplication.getInstance().setUser(new User());:");
                finish();
                // startActivity still launches after finish(), because finish only schedules this
                // activity to close.
                if (isFromFreeTrial) {
                    startActivity(new Intent(LoginActivity.this, GooglePlayBillingActivity.class));
                }
            }
        });
    }

    private void signIn() {
        // The result arrives in onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void getResultGoogle(Task<GoogleSignInAccount> completedTask) {
        try {
            Log.d(TAG, "handleSignInResult:" + completedTask.getResult().isExpired());
            // Throws ApiException when sign-in failed; the catch below shows the failure message
            // and leaves the screen open.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Starts from a fixed address and is overwritten by the account's photo whenever one
            // exists.
            userPhoto = "https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg";
            if (account.getPhotoUrl() != null) {
                userPhoto = account.getPhotoUrl().toString();
            }
            userEmail = account.getEmail();
            userName = account.getDisplayName();
            userLastName = account.getFamilyName();
            userToken = account.getIdToken();
            Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());

            // Sends the Google ID token to authGoogle. RESULT_OK and the stored user are set only
            // on SUCCESS, but the spinner is hidden and the screen finishes either way.
            presenter.getValue().authGoogle(userToken).observe(this, resources -> {
                Log.e(TAG, "signInWithCredential:" + resources);
                if (resources.getError() == Status.SUCCESS) {
                    setResult(Activity.RESULT_OK);
                    MyApplication.getInstance ().setUser (User.getFromPref (new PrefManager (LoginActivity.this)));
                    Log.e(TAG, "MyApplication.getInstance().setUser(new User());:");
                }
                // hide progress bar
                progressBar.setVisibility(View.GONE);
                finish();
            });
        } catch (ApiException e) {
            // Google Sign In failed, update UI appropriately
            Toasty.error(this, "SignIn failed. Try clear data " + e.getMessage()).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the keyboard listener registered in initAction so it no longer fires after
        // destruction.
        scroll_view.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
    }

    public void updateToken() {
        // Shows a non-cancelable progress dialog while the device is registered.
        register_progress = ProgressDialog.show(this, null, getResources().getString(R.string.vcw_operation_progress), true);

        apiRest apiRest = apiClient.getClient().create(apiRest.class);
        Map<String, String> body = new HashMap<>();
        // Sends OS, the messaging token as regID, screen width in pixels as ss, the SDK level as
        // api, the user's email and name, and the provider token, with a null token sent as "".
        body.put("OS", "android");
        body.put("regID", prf.getString("TOKEN_USER"));
        body.put("ss", String.valueOf(getResources().getDisplayMetrics().widthPixels));
        body.put("api", String.valueOf(Build.VERSION.SDK_INT));
        body.put("userData", userEmail);
        body.put("name", userName);
        body.put("token", userToken == null ? "" : userToken);
        Log.e(TAG, "regID = " + prf.getString("TOKEN_USER"));
        apiRest.registerDevice(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a 2xx response dismisses the dialog and closes the screen here; other codes
                // fall through, and loginSuccess and loginError also dismiss the dialog if it is
                // still showing.
                if (response.isSuccessful()) {
                    Toasty.success(getApplicationContext(), "Register success !", Toast.LENGTH_SHORT, true).show();
                    register_progress.dismiss();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                register_progress.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        //transition
        overridePendingTransition(R.anim.slide_down_reverse, R.anim.slide_up_reverse);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like back, with the same transition.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            //transition
            overridePendingTransition(R.anim.slide_down_reverse, R.anim.slide_up_reverse);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkLogin(User user){
        // Asks the server, by the user's hash id, whether the login was confirmed. When logged is
        // 1 it clears isEmailRegister before calling loginUser, so the loginSuccess that follows
        // takes the full path instead of returning here. Any other answer, including a null body,
        // calls checkLogin again with the same user, repeating the request until it reports 1 or
        // fails.
        new CheckLoginRequest(this, new CheckLoginRequest.RequestListener<CheckLogin>() {
            @Override
            public void onResponse(retrofit2.Response<CheckLogin> response) {
                if(response.body()!= null && response.body().getLogged() == 1){
                    isEmailRegister = false;
                    Toast.makeText(LoginActivity.this, "Login Success", Toast.LENGTH_SHORT).show();
                    loginPresenter.loginUser(user.getEmail(), "", "");
                    prf.setBoolean(PrefManager.IS_EMAIL_REGISTER,true);
                }else {
                    checkLogin(user);
                }
            }

            @Override
            public void onFailure(String throwable) {
                Toast.makeText(LoginActivity.this, "Check mail", Toast.LENGTH_SHORT).show();
            }
        }).checkLogin(user.getHashId());
    }

    @Override
    public void loginSuccess(AppLoginResponse user) {
        // First pass for the code-by-mail flow: a non-null response is diverted to checkLogin, and
        // the rest runs only when loginSuccess is called again with isEmailRegister cleared.
        if (isEmailRegister) {
            if (user!=null) {
                checkLogin(user.getUser());
                return;
            }
        }
        // Starts device registration, which shows its own dialog, before the user is stored; a
        // null user below returns with that request still running.
        updateToken();
        PrefManager pref = new PrefManager(getApplicationContext());

        User loggedUser = user.getUser();
        if (loggedUser == null) { return; }
        User.storeUser(pref,loggedUser);

        MyApplication.getInstance ().setUser (loggedUser);
        // Stores the inverse of the uhd flag: uhd 0 stores 1, and any other value stores 0.
        pref.setInt("pref_quality_video", user.getUser().getUhd() == 0 ? 1 : 0);
        pref.setString("IMAGE_USER", userPhoto);
        setResult(Activity.RESULT_OK);
        Toasty.success(getApplicationContext(), "Login success", Toast.LENGTH_SHORT, true).show();
        if (register_progress != null && register_progress.isShowing()) {
            register_progress.dismiss();
        }
        // With the BILLING extra set and paid equal to 0, billing opens for a result, and its
        // RESULT_OK later finishes this screen; otherwise the screen closes now.
        if (getIntent().getBooleanExtra("BILLING",false) && user.getUser().getPaid() == 0) startActivityForResult(new Intent(this, GooglePlayBillingActivity.class), RC_BILLING);
        else finish();
    }

    @Override
    public void loginError(String msg) {
        // Shows a fixed message rather than msg, then closes the registration dialog if it is
        // open.
        Toasty.error(getApplicationContext(), "Operation has been cancelled ! ", Toast.LENGTH_SHORT, true).show();
        if (register_progress != null && register_progress.isShowing()) {
            register_progress.dismiss();
        }
    }

    /**
     * Treats a drop in content height of more than 100 pixels as the keyboard opening and a rise
     * of more than 100 as it closing; smaller changes keep the old baseline. For example, a
     * baseline of 1800 and a new height of 1100 gives 1800 > 1200, so it counts as open and the
     * baseline becomes 1100.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View contentView = findViewById(android.R.id.content);
            int currentContentHeight = contentView.getHeight();

            if (mLastContentHeight > currentContentHeight + 100) {
                Timber.d("onGlobalLayout: Keyboard is open");
                // Posted so the scroll runs after the current layout pass; pageScroll can move
                // focus, so the field that had focus is found first and refocused afterwards.
                scroll_view.post(() -> {
                    for (EditText editText: newAccountEditTexts) {
                        if (editText.hasFocus()) focusedTextId = editText.getId();
                    }
                    scroll_view.pageScroll( ScrollView.FOCUS_DOWN );
                    for (EditText editText: newAccountEditTexts) {
                        if (editText.getId() == focusedTextId) editText.requestFocus();
                    }
                });
                mLastContentHeight = currentContentHeight;

            } else if (currentContentHeight>mLastContentHeight + 100){
                Timber.d("onGlobalLayout: Keyboard is closed");
                mLastContentHeight = currentContentHeight;
            }
        }
    };

    private void setTexts(ViewGroup viewGroup) {
        // A HashSet collects each TextView once. Each non-empty text is used as the lookup key for
        // getStringLang, and the result is parsed as HTML (flag 0 is the legacy mode). Texts are
        // replaced in place, so a second call would look up the already translated text.
        HashSet<TextView> tvs = new HashSet<>();
        Util.getTextViews(viewGroup, tvs);


        for (TextView tv : tvs) {
            if (!TextUtils.isEmpty(tv.getText())) {
                Log.e("TRANS Text START",tv.getText().toString());
                tv.setText(HtmlCompat.fromHtml(presenterLang.getValue().getStringLang(tv.getText().toString()),0));
                Log.e("TRANS Text FIN",tv.getText().toString());
            }
        }
    }

    private String getStringRes(int res) {

        // Translates a string resource by passing its default text through the language presenter.
        return presenterLang.getValue().getStringLang(getString(res));
    }

    public String getStringRes(int stringResource, Object... args) {
        // Rewrites the placeholders {s} and {d} to %s and %d before formatting. For example "{d}
        // min left" with 5 gives "5 min left"; a {d} paired with a non-integer argument makes
        // String.format throw.
        return String.format(presenterLang.getValue().getStringLang(getString(stringResource)).replace("{s}", "%s").replace("{d}", "%d"), args);
    }

    /**
     * Handle returned by startLoginWithEmail and passed to every loginWithEmail poll; cleared once
     * the poll confirms the login.
     */
    private LoginId loginId = null;
    /**
     * Handles each poll answer: SUCCESS with data true loads the stored user, sets RESULT_OK and
     * finishes. Data that is false or null, or any non-SUCCESS status, issues another
     * loginWithEmail with the same loginId and observes it with this same observer, so polling
     * continues until the server answers true.
     */
    private Observer<Resources<Boolean>> emailLoginObserver = resources -> {

        if (resources.getError() == Status.SUCCESS) {
            if (resources.getData() != null && resources.getData()) {
                loginId = null;
                MyApplication.getInstance ().setUser (User.getFromPref (new PrefManager (LoginActivity.this)));
                setResult(Activity.RESULT_OK);
                finish ();

            } else {
                presenter.getValue().loginWithEmail(
                        loginId)
                        .observe(LoginActivity.this, LoginActivity.this.emailLoginObserver);
            }

        }
        else {
            presenter.getValue().loginWithEmail(
                    loginId)
                    .observe(LoginActivity.this, LoginActivity.this.emailLoginObserver);
        }
    };

}
