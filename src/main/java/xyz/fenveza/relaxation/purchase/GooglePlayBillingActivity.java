/*
 * Shows a subscription screen that either reports the current user's subscription state or offers
 * four Google Play subscription plans for purchase. onCreate translates the layout texts, wires
 * the policy links, starts the BillingClient connection and lets prepareView choose which panel is
 * visible, after an optional session refresh. Once billing connects, owned subscription purchases
 * are queried, and only when none exist are product details loaded into the four numbered plan
 * rows. Tapping a row goes through startSubscription, which sends a user-less session to login
 * first and resumes the saved index in onActivityResult. Purchase results return through
 * onPurchasesUpdated and handlePurchase, which store the purchase JSON and refresh the session,
 * and subscriptionObserver then shows the recovered state or closes with RESULT_OK.
 */
package xyz.fenveza.relaxation.purchase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import xyz.fenveza.relaxation.MyApplication;
import xyz.fenveza.relaxation.Provider.PrefManager;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.Utils.LocaleManager;
import xyz.fenveza.relaxation.Utils.Util;
import xyz.fenveza.relaxation.api.model.Resources;
import xyz.fenveza.relaxation.entity.relax_app_model.User;
import xyz.fenveza.relaxation.ui.activities.LoginActivity;
import xyz.fenveza.relaxation.ui.activities.PolicyActivity;
import xyz.fenveza.relaxation.ui.presenters.AuthPresenter;
import xyz.fenveza.relaxation.ui.presenters.LangPresenter;
import xyz.fenveza.relaxation.util.PrefService;

/**
 * Registered as the purchases listener in setUpBillingClient, so results of launchBillingFlow
 * arrive in onPurchasesUpdated on this activity.
 */
public class GooglePlayBillingActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    private static final String TAG = "BillingActivity";
    /**
     * Built in setUpBillingClient, replaced by a new instance on each SERVICE_DISCONNECTED retry,
     * and ended in onDestroy.
     */
    private BillingClient billingClient;
    private PrefManager prf;
    private LinearLayout first_purchase;
    private LinearLayout second_purchase;
    private LinearLayout third_purchase;
    private LinearLayout fourth_purchase;
    private View contentPurchase;
    private View progressBar;
    private boolean isCheckPurchasing;
    /**
     * Two-step toggle for the ON_HOLD button: false means the next tap opens the Play
     * subscriptions page, true means the next tap refreshes the session; onResume picks the button
     * label from it.
     */
    private boolean isFixStarted;
    /**
     * Plan row index remembered while LoginActivity is open; -1 means no pending plan.
     */
    private int checkedIndex = -1;
    /**
     * Koin lazies resolve their instance on the first getValue() call, not at field
     * initialisation.
     */
    private final Lazy<AuthPresenter> presenter = KoinJavaComponent.inject(AuthPresenter.class);
    private final Lazy<PrefService> prefService = KoinJavaComponent.inject(PrefService.class);

    private final Lazy<LangPresenter> presenterLang = KoinJavaComponent.inject(LangPresenter.class);
    /**
     * Holds products in the order the details query returned them; startSubscription indexes into
     * it with the row number 0 to 3.
     */
    private List<ProductDetails> productDetails = new ArrayList<>();
    private TextView text_agree2;
    /**
     * Request code that onActivityResult matches to resume a purchase after login.
     */
    private static final int RQ_CODE_LOGIN = 100;

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with the stored locale so every resource lookup in this activity
        // uses the chosen language.
        super.attachBaseContext(LocaleManager.setLocale(context));
    }


    /**
     * Replaces one URLSpan with a ClickableSpan over the same range and flags, so anchors in the
     * agreement HTML open PolicyActivity instead of a browser. The href "terms_of_services" opens
     * it with an extra and "privacy_policy" without; any other href does nothing, because its
     * URLSpan is removed.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // Range and flags must be read before removeSpan, since a removed span reports -1
        // positions.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                if (span.getURL().equals("terms_of_services")) {
                    Intent intent = new Intent(getApplicationContext(), PolicyActivity.class);
                    intent.putExtra("R.id.term_and_services", R.id.term_and_services);
                    // The extra key is the literal text "R.id.term_and_services", so
                    // PolicyActivity has to read it with that exact string.
                    startActivity(intent);
                    overridePendingTransition(R.anim.exit, R.anim.enter);
                } else if (span.getURL().equals("privacy_policy")) {
                    Intent intent = new Intent(getApplicationContext(), PolicyActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.exit, R.anim.enter);
                }
            }
        };
        // Adding the clickable span before removing the URLSpan keeps the link styling range
        // intact.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here: prf and the views from initView must exist before prepareView, which
        // reads the preference and shows contentPurchase.
        setContentView(R.layout.activity_billing);
        prf = new PrefManager(getApplicationContext());
        initView();
        // Runs before the specific texts below are set, so those already-localised strings are not
        // passed through translation a second time.
        setTexts((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));

        // Both {s} placeholders of the condition text receive the same store name.
        String text = getStringRes(R.string.local_description_condition, "Play Market", "Play Market");
        ((TextView) findViewById(R.id.text_condition)).setText(text);
        ((TextView) findViewById(R.id.text_agree1)).setText(text);

        text_agree2 = findViewById(R.id.text_agree2);
        TextView view = findViewById(R.id.subscriptions_terms);
        // Html.fromHtml turns anchor tags into URLSpans, which the loop then swaps for in-app
        // clickable spans.
        CharSequence sequence = Html.fromHtml(getStringRes(R.string.local_description_agree));
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        // The same spanned builder is shown in two views; LinkMovementMethod is required on each
        // or taps on the spans are ignored.
        view.setText(strBuilder);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        text_agree2.setText(strBuilder);
        text_agree2.setMovementMethod(LinkMovementMethod.getInstance());


        // Both panels start hidden; prepareView decides which one appears.
        findViewById(R.id.content_subs).setVisibility(View.GONE);
        findViewById(R.id.dialog_content).setVisibility(View.GONE);


        // Connection is asynchronous; product rows are only filled later from its callback.
        setUpBillingClient();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getStringRes(R.string.vcw_subscribe));
        setSupportActionBar(toolbar);
        // The toolbar becomes the action bar only here, so the earlier home-up call may find no
        // action bar and this call sets it again.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A logged-in user is first refreshed from the server so the paid state used by
        // prepareView is current; otherwise the panel is chosen at once.
        if (prefService.getValue().isLoggedIn()) {
            presenter.getValue().loginWithStoredSession(null, null, null).observe(this, booleanResources -> {
                prepareView();
            });
        } else prepareView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-deciding the panel on every resume updates the screen after the user returns from the
        // Play subscriptions page or a Custom Tab.
        prepareView();
        ((Button) findViewById(R.id.button_subs)).setText(getStringRes(isFixStarted ? R.string.vcw_verify_subscription : R.string.vcw_fix_now));
        ((Button) findViewById(R.id.button_subs)).getParent().requestLayout();
    }

    /**
     * A user counts as subscribed only when one is loaded and its paid value is above zero.
     */
    public boolean checkSUBSCRIBED() {

        return MyApplication.getInstance().getUser_2() != null && MyApplication.getInstance().getUser_2().getPaid() > 0;
    }

    /**
     * Shows the status panel for non-purchasable states, hiding the plan list and agreement texts,
     * with three branches on the user's subscription status: ON_HOLD, RECOVERED, and everything
     * else.
     */
    private void showPaidEmailInfo() {
        findViewById(R.id.dialog_content).setVisibility(View.GONE);
        findViewById(R.id.text_agree1).setVisibility(View.GONE);
        findViewById(R.id.text_agree2).setVisibility(View.GONE);

        findViewById(R.id.content_subs).setVisibility(View.VISIBLE);
        // ON_HOLD shows a held-status message and an action button instead of the platform note.
        if ("ON_HOLD".equals(MyApplication.getInstance().getUser_2().getSubsStatus())) {
            findViewById(R.id.text_subs_name).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_subs_name)).setText(Html.fromHtml(getStringRes(R.string.local_subs_status, getStringRes(R.string.vcw_subs_on_hold))));
            ((TextView) findViewById(R.id.text_subs_date)).setText(getStringRes(R.string.vcw_subs_hold));
            findViewById(R.id.text_subs_platform).setVisibility(View.GONE);
            findViewById(R.id.button_subs).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.button_subs)).setText(getStringRes(R.string.vcw_fix_now));
            // First tap opens the Play subscriptions page and arms isFixStarted; the next tap
            // resets the label, refreshes the session and lets prepareView redraw from the new
            // status.
            findViewById(R.id.button_subs).setOnClickListener(v -> {
                if (isFixStarted) {
                    ((Button) findViewById(R.id.button_subs)).setText(getStringRes(R.string.vcw_fix_now));
                    presenter.getValue().loginWithStoredSession(null, null, null).observe(this, booleanResources -> {
                        prepareView();
                    });
                    isFixStarted = false;
                } else {
                    openGPlaySubs();
                    isFixStarted = true;
                }
            });
        } else if ("RECOVERED".equals(MyApplication.getInstance().getUser_2().getSubsStatus())) {
            findViewById(R.id.text_subs_name).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_subs_name)).setText(Html.fromHtml(getStringRes(R.string.local_subs_status, "RECOVERED")));
            ((TextView) findViewById(R.id.text_subs_date)).setText(getStringRes(R.string.vcw_subs_status_recovered));
            findViewById(R.id.text_subs_platform).setVisibility(View.GONE);
            findViewById(R.id.button_subs).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.button_subs)).setText(android.R.string.ok);
            findViewById(R.id.button_subs).setOnClickListener(v -> {
                finish();
            });
        } else {
            // Any other status is shown as inactive with a link to subscribe on the site.
            findViewById(R.id.text_subs_name).setVisibility(View.VISIBLE);
            String text = getStringRes(R.string.local_subs_status, getStringRes(R.string.vcw_subs_inactive));
            // The platform name is appended only for a non-null platform other than GooglePlay.
            if (!"GooglePlay".equals(MyApplication.getInstance().getUser_2().getPlatformPay()) && MyApplication.getInstance().getUser_2().getPlatformPay() != null) {
                text += getStringRes(R.string.local_subs_platform, MyApplication.getInstance().getUser_2().getPlatformPay());
            }
            ((TextView) findViewById(R.id.text_subs_name)).setText(Html.fromHtml(text));
            findViewById(R.id.text_subs_platform).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.text_subs_date)).setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView) findViewById(R.id.text_subs_date)).setText(HtmlCompat.fromHtml(getStringRes(R.string.local_subscription_on_site),0));
            ((TextView) findViewById(R.id.text_subs_date)).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Opens the Play subscriptions page in a Custom Tab, adding an sku parameter built from the
     * licence period plus "_uhd" when uhd is above zero, else "_hd". Example: period "year", uhd 0
     * gives "&sku=year_hd", 13 characters, which is kept.
     */
    private void openGPlaySubs() {
        String licensePeriod = MyApplication.getInstance().getUser_2().getLicencePeriod();
        int resolution = MyApplication.getInstance().getUser_2().getUhd();
        String sub = "&sku=" + licensePeriod + (resolution > 0 ? "_uhd" : "_hd");
        // The fixed parts "&sku=" and "_hd" already make 8 characters, so an empty period (8 or 9
        // characters) or a one-letter period with "_hd" (9) is dropped and the page opens without
        // an sku.
        if (sub.length() < 10) sub = "";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        String url = "https://play.google.com/store/account/subscriptions?package=com.bringstream.calm.wildlife" + sub;
        browserIntent.setData(Uri.parse(url));
        // The Custom Tab opens the same url assembled above.
        CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
        intent.launchUrl(this, Uri.parse(url));
    }

    /**
     * GooglePlay subscriptions on hold go to the held-status panel; every other case shows the
     * active-subscription summary.
     */
    private void showPaidInfo() {
        if (MyApplication.getInstance().getUser_2() != null && "GooglePlay".equals(MyApplication.getInstance().getUser_2().getPlatformPay()) && "ON_HOLD".equals(MyApplication.getInstance().getUser_2().getSubsStatus())) {
            showPaidEmailInfo();
        } else {
            findViewById(R.id.content_subs).setVisibility(View.VISIBLE);
            findViewById(R.id.dialog_content).setVisibility(View.GONE);

            if (MyApplication.getInstance().getUser_2() != null) {
                // Summary line combines the resolution type from max resolution with the localised
                // period name.
                String text = getStringRes(R.string.local_subs_active_name, Util.getSubsType(MyApplication.getInstance().getUser_2().getMaxResolution()), Util.getSubsPeriodName(this, MyApplication.getInstance().getUser_2().getLicencePeriod()));

                // Purchases from another platform only get the platform name; GooglePlay or
                // unknown platforms get the full text, the raw status, and a resubscribe link when
                // the status is CANCELED.
                if (!"GooglePlay".equals(MyApplication.getInstance().getUser_2().getPlatformPay()) && MyApplication.getInstance().getUser_2().getPlatformPay() != null) {
                    text += getStringRes(R.string.local_subs_platform, MyApplication.getInstance().getUser_2().getPlatformPay());
                } else {
                    text += getStringRes(R.string.local_subs_active_name_full);
                    if (!TextUtils.isEmpty(MyApplication.getInstance().getUser_2().getSubsStatus())) {
                        // Status is appended after two HTML line breaks, which Html.fromHtml
                        // renders as a blank line.
                        text += "<br><br>" + getStringRes(R.string.local_subs_status, MyApplication.getInstance().getUser_2().getSubsStatus());
                    }

                    if (User.CANCELED.equals(MyApplication.getInstance().getUser_2().getSubsStatus())) {
                        findViewById(R.id.text_resubscribe).setVisibility(View.VISIBLE);
                        findViewById(R.id.text_resubscribe).setOnClickListener(v -> {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")));
                        });
                    }

                    findViewById(R.id.text_agree1).setVisibility(View.VISIBLE);
                    findViewById(R.id.text_agree2).setVisibility(View.VISIBLE);
                }
                ((TextView) findViewById(R.id.text_subs_name)).setText(Html.fromHtml(text));

                // The active-till date is formatted with the device's medium date format for this
                // activity's locale.
                text = getStringRes(R.string.local_subs_active_till_1, DateFormat.getMediumDateFormat(GooglePlayBillingActivity.this).format(MyApplication.getInstance().getUser_2().getActiveTo()));
                ((TextView) findViewById(R.id.text_subs_date)).setText(Html.fromHtml(text));
                // The site note is shown only for subscriptions paid outside GooglePlay.
                findViewById(R.id.text_subs_platform).setVisibility("GooglePlay".equals(MyApplication.getInstance().getUser_2().getPlatformPay()) ? View.GONE : View.VISIBLE);
                ((TextView) findViewById(R.id.text_subs_platform)).setText(Html.fromHtml(getStringRes(R.string.local_subscription_on_site)));
                ((TextView) findViewById(R.id.text_subs_date)).setMovementMethod(LinkMovementMethod.getInstance());

            }

        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * Chooses the panel in priority order: paid or a GooglePlay user with a valid status sees the
     * summary; an email-registered flag or a non-GooglePlay platform sees the status panel; anyone
     * else gets the purchasable plan list.
     */
    private void prepareView() {
        // content_subs is made visible up front and hidden again only in the plan-list branch.
        findViewById(R.id.content_subs).setVisibility(View.VISIBLE);
        boolean isEmailRegistered = prf.getBooleanFalse(PrefManager.IS_EMAIL_REGISTER);
        if (MyApplication.getInstance().getUser_2() != null && (MyApplication.getInstance().getUser_2().getPaid() > 0 || ("GooglePlay".equals(MyApplication.getInstance().getUser_2().getPlatformPay()) && MyApplication.getInstance().getUser_2().hasValidSubsStatus()))) {
            showPaidInfo();
        } else if (isEmailRegistered || (MyApplication.getInstance().getUser_2() != null && !TextUtils.isEmpty(MyApplication.getInstance().getUser_2().getPlatformPay()) && !"GooglePlay".equals(MyApplication.getInstance().getUser_2().getPlatformPay()))) {
            showPaidEmailInfo();
        } else {
            if (!checkSUBSCRIBED()) {
                // Setting listeners again on each call replaces the previous ones, so repeated
                // prepareView calls do not stack handlers.
                initClickListeners();
                findViewById(R.id.content_subs).setVisibility(View.GONE);
                findViewById(R.id.dialog_content).setVisibility(View.VISIBLE);
                contentPurchase.setVisibility(View.VISIBLE);
            } else showPaidInfo();
        }
    }

    private void initView() {
        first_purchase = findViewById(R.id.first_purchase);
        second_purchase = findViewById(R.id.second_purchase);
        third_purchase = findViewById(R.id.third_purchase);
        fourth_purchase = findViewById(R.id.fourth_purchase);
        contentPurchase = findViewById(R.id.content_purchase);
        progressBar = findViewById(R.id.progress_bat);
        // Progress stays visible until getSubscription hides it after issuing the product query.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Each row passes a fixed position into productDetails, so row n buys the n-th product
     * returned by the details query.
     */
    private void initClickListeners() {
        first_purchase.setOnClickListener(v -> startSubscription(0));
        second_purchase.setOnClickListener(v -> startSubscription(1));
        third_purchase.setOnClickListener(v -> startSubscription(2));
        fourth_purchase.setOnClickListener(v -> startSubscription(3));
    }

    /**
     * Called by the billing client when the user's purchases are updated.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // Only a successful result with a non-null purchase list is processed; for other response
        // codes the screen is left unchanged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            progressBar.setVisibility(View.VISIBLE);

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Toast.makeText(GooglePlayBillingActivity.this, "Subscription Canceled", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(GooglePlayBillingActivity.this, "Subscription Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * A PURCHASED purchase is acknowledged when needed, its JSON stored, the SUBSCRIBED preference
     * set and the session refreshed with the purchase token; PENDING and UNSPECIFIED_STATE only
     * hide the progress bar and show a message.
     */
    private void handlePurchase(Purchase purchases) {
        if (purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            if (!purchases.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchases.getPurchaseToken()).build();
                // Acknowledgement completes asynchronously; on OK it stores the JSON again and
                // triggers another session refresh that reports to the same observer.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        prefService.getValue().storeGoogleSubs(purchases.getOriginalJson());
                        presenter.getValue().loginWithStoredSession(null, null, null).observe(GooglePlayBillingActivity.this, subscriptionObserver);
                    }
                });


            }
            Toast.makeText(GooglePlayBillingActivity.this, "Purchase is acknowledged. Success", Toast.LENGTH_SHORT).show();
            // Flag stored as the string "TRUE" under key "SUBSCRIBED" in the app preferences.
            new PrefManager(getApplicationContext()).setString("SUBSCRIBED", "TRUE");
            prefService.getValue().storeGoogleSubs(purchases.getOriginalJson());

            // Unlike the other refresh calls, this one passes the purchase token so the server can
            // verify the purchase.
            presenter.getValue().loginWithStoredSession(purchases.getPurchaseToken(), null, null).observe(GooglePlayBillingActivity.this, subscriptionObserver);
        } else if (purchases.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(GooglePlayBillingActivity.this, "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
        } else if (purchases.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(GooglePlayBillingActivity.this, "Purchase Status Unknown!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles each session refresh after a purchase: true data with RECOVERED status shows the
     * summary and keeps the screen open; other true results report RESULT_OK and close; false
     * shows an error toast.
     */
    private final Observer<Resources<Boolean>> subscriptionObserver = (booleanResources) -> {
        if (booleanResources.getData()) {
            if ("RECOVERED".equals(MyApplication.getInstance().getUser_2().getSubsStatus())) {
                showPaidInfo();
            } else {
                Log.e("subscriptionObserver", booleanResources.toString());
                Snackbar.make(first_purchase, "Purchase is server confirmed = " + booleanResources, Snackbar.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        } else {
            Toast.makeText(GooglePlayBillingActivity.this, "Error." + "No data observer. ", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Hides the plan list and shows a dialog whose button starts a session refresh, opens the Play
     * subscriptions page and then closes the activity.
     */
    private void showAlertVerify() {
        contentPurchase.setVisibility(View.INVISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getStringRes(R.string.vcw_verify_subscription))
                .setPositiveButton(getStringRes(R.string.vcw_verify_subscription), (dialog, id) -> {
                    try {
                        presenter.getValue().loginWithStoredSession(null, null, null).observe(GooglePlayBillingActivity.this, booleanResources -> {

                        });
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=com.bringstream.calm.wildlife")));
                    } catch (RuntimeException runtimeException) {
                        Log.e("Error", "Can't open link");
                    }
                    dialog.cancel();
                    GooglePlayBillingActivity.this.finish();

                });

        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow behaves exactly like the back button.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created during activity construction on the main thread, so posted runnables run on the main
     * looper where views may be touched.
     */
    private Handler handler = new Handler();

    /**
     * Requests details for four subscription products whose IDs come from string resources: month
     * HD, month UHD, year HD, year UHD.
     */
    public void getSubscription() {
        Log.e(TAG, "onProductDetailsResponse getSubscription()");
        if (billingClient.isReady()) {
            ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(getResources().getString(R.string.subs_month_hd))
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(getResources().getString(R.string.subs_month_uhd))
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(getResources().getString(R.string.subs_year_hd))
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(getResources().getString(R.string.subs_year_uhd))
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
            );
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            Log.e(TAG, "onProductDetailsResponse " + productDetailsList.size());

                            // A fresh list replaces the old one so repeated queries do not append
                            // duplicate products.
                            productDetails = new ArrayList<>();
                            productDetails.addAll(productDetailsList);
                            // Product details may be delivered off the main thread, so the row
                            // views are updated through the handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Starts at 1 because the row view ids are suffixed 1 to 4;
                                    // the third product fills subs_title_3, subs_desc_3 and
                                    // subs_price_3.
                                    int i = 1;
                                    for (ProductDetails productDetail : productDetailsList) {
                                        Log.d(TAG, productDetail.toString());
                                        boolean isNoTrial = false;
                                        // Two pricing phases mean the offer starts with a free trial
                                        if (productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() == 2) {
                                            getTextViewById("subs_free_trial_" + i).setVisibility(View.VISIBLE);
                                            // The flag becomes true exactly when a trial phase
                                            // exists, and getPeriodName picks the plain period
                                            // text for true and the no-trial text for false; only
                                            // the first offer of each product is inspected.
                                            isNoTrial = true;
                                        } else {
                                            getTextViewById("subs_free_trial_" + i).setVisibility(View.GONE);
                                        }
                                        for (ProductDetails.PricingPhase pricingPhase : productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList()) {
                                            // Only the infinitely recurring phase supplies title,
                                            // period and price, so with a trial plus a monthly
                                            // phase the monthly price is shown, not the free
                                            // trial.
                                            if (pricingPhase.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                                                getTextViewById("subs_title_" + i).setText(productDetail.getName());
                                                getTextViewById("subs_desc_" + i).setText(getPeriodName(pricingPhase.getBillingPeriod(), isNoTrial));
                                                getTextViewById("subs_price_" + i).setText(pricingPhase.getFormattedPrice());
                                            }
                                        }
                                        i++;
                                    }
                                }
                            });
                            // The panel decision is rerun once product details have arrived.
                            prepareView();
                        }
                    }
            );
        } else
            Toast.makeText(GooglePlayBillingActivity.this, "Billing client not ready", Toast.LENGTH_SHORT).show();
        // Hidden right after the query is issued or the not-ready toast is shown, not when the
        // results arrive.
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Returns "" for null, otherwise the description, falling back to the title cut before its
     * first parenthesis when the description is empty.
     */
    public String getDescription(ProductDetails productDetails) {
        if (productDetails == null) {
            return "";
        }
        return TextUtils.isEmpty(productDetails.getDescription()) ? getUserTitle(productDetails.getTitle()) : productDetails.getDescription();
    }

    private String getUserTitle(String title) {
        // Example: "Yearly UHD (Relax)" becomes "Yearly UHD " with its trailing space kept; a
        // title starting with "(" has index 0 and is returned whole.
        int index = title.indexOf("(");
        if (index > 0) {
            title = title.substring(0, index);
        }
        return title;
    }

    /**
     * Billing periods are ISO 8601 durations such as "P1M" or "P1Y"; the four checks pair month or
     * year with the trial flag, and any other period, for example "P1W", yields "".
     */
    private String getPeriodName(String billingPeriod, boolean isNoTrial) {
        if (billingPeriod.contains("P1M") && isNoTrial) {
            return getStringRes(R.string.vcw_period_month);
        }
        if (billingPeriod.contains("P1Y") && isNoTrial) {
            return getStringRes(R.string.vcw_period_year);
        }
        if (billingPeriod.contains("P1M") && !isNoTrial) {
            return getStringRes(R.string.vcw_no_trial_month);
        }
        if (billingPeriod.contains("P1Y") && !isNoTrial) {
            return getStringRes(R.string.vcw_no_trial_year);
        }
        return "";
    }

    /**
     * Resolves the view id from its resource name at runtime, so the numbered ids used by the row
     * loop must exist in the layout.
     */
    private TextView getTextViewById(String name) {
        return findViewById(getResources().getIdentifier(name, "id", getPackageName()));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, a user already paid shows the summary; otherwise the purchase
        // of the row chosen before login resumes.
        if (requestCode == RQ_CODE_LOGIN && resultCode == RESULT_OK) {
            if (MyApplication.getInstance().getUser_2().getPaid() == 1)
                showPaidInfo();
            else startSubscription(checkedIndex);
            // Reset after use so a later unrelated login result does not start a purchase.
            checkedIndex = -1;
        }
    }

    /**
     * A missing user sends the flow to login first, saving the row index for onActivityResult;
     * with a ready client and loaded products it launches the billing flow for that row.
     */
    public void startSubscription(int index) {
        checkedIndex = -1;
        if (MyApplication.getInstance().getUser_2() == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), RQ_CODE_LOGIN);
            // Saved after startActivityForResult, which is safe because the result is delivered
            // only later on the main thread.
            checkedIndex = index;
            return;
        }
        if (billingClient.isReady()) {
            Log.e(TAG, "Index - " + index + " on startSubscription");
            // The list is empty until the details query has answered, so a tap before that is
            // ignored.
            if (productDetails.isEmpty()) {
                Log.e(TAG, "productDetails is empty");
                return;
            }
            // Uses the first offer of the product; index must be below the list size.
            String offerToken = productDetails.get(index).getSubscriptionOfferDetails().get(0).getOfferToken();
            Log.e(TAG, "Index - " + index + " offer token " + offerToken);

            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails.get(index))
                                    .setOfferToken(offerToken)// to get an offer token, call queryProductDetailsAsync(QueryProductDetailsParams)
                                    .build()
                    );
            String userId = prf.getString("ID_USER");
            BillingFlowParams billingFlowParams =
                    BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId(userId)
                            .build();
            billingClient.launchBillingFlow(this, billingFlowParams);

        } else {
            Toast.makeText(GooglePlayBillingActivity.this, "Billing client not ready", Toast.LENGTH_SHORT).show();
        }
    }


    private void setUpBillingClient() {
        // Pending purchases must be enabled for the client to be built, and this activity is set
        // as the purchases listener.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.e(TAG, String.valueOf(billingResult.getResponseCode()));
                Log.e(TAG, String.valueOf(BillingClient.BillingResponseCode.OK));
                // On SERVICE_DISCONNECTED a brand-new client is built after 500 ms on the main
                // looper, replacing the billingClient field.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = () -> setUpBillingClient();
                    mainHandler.postDelayed(myRunnable, 500);
                    Toast.makeText(GooglePlayBillingActivity.this, "disconnected", Toast.LENGTH_SHORT).show();
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Owned subscription purchases are queried first so the plan list is loaded
                    // only for users who own none.
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                    Log.e(TAG, billingResult.toString() + " ===== " + list.size());
                                    if (billingResult == null) {
                                        for (Purchase purchases : list) {
                                            handlePurchase(purchases);
                                        }
                                    } else if (list.isEmpty()) {
                                        // Plans are fetched only when no subscription purchase
                                        // exists.
                                        getSubscription();
                                        Log.e(TAG, "setUp2");
                                    } else {
                                        isCheckPurchasing = true;
                                    }
                                }
                            }
                    );
                } else {
                    // Any response code other than OK shows the client's debug message.
                    Toast.makeText(GooglePlayBillingActivity.this, billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Losing the service only shows a toast; reconnection happens only through the
                // SERVICE_DISCONNECTED path in setup.
                Toast.makeText(GooglePlayBillingActivity.this, "You are disconnect from Billing", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Ends the connection before the activity is torn down, so billing callbacks stop
        // referring to it.
        billingClient.endConnection();
        super.onDestroy();
    }


    /**
     * Collects TextViews from the layout into a set and replaces each non-empty text with its
     * translation from LangPresenter, rendered as legacy HTML (flag 0).
     */
    private void setTexts(ViewGroup layout) {
        HashSet<TextView> textViews = new HashSet<>();
        Util.getTextViews(layout, textViews);
        for (TextView textView : textViews) {
            if (!TextUtils.isEmpty(textView.getText())) {
                Log.e("TRANS Text START", textView.getText().toString());
                textView.setText(HtmlCompat.fromHtml(presenterLang.getValue().getStringLang(textView.getText().toString()),0));
                Log.e("TRANS Text FIN", textView.getText().toString());

            }
        }
    }

    /**
     * The resource's default text is used as the translation key for getStringLang.
     */
    private String getStringRes(int res_id) {
        return presenterLang.getValue().getStringLang(getString(res_id));
    }

    /**
     * Turns the translation's {s} and {d} placeholders into %s and %d before formatting; example
     * "Status: {s}" with "ON_HOLD" gives "Status: ON_HOLD". A call with only an id resolves to the
     * one-argument overload, because Java tries non-varargs methods first.
     */
    public String getStringRes(int res_id, Object... args) {
        return String.format(presenterLang.getValue().getStringLang(getString(res_id)).replace("{s}", "%s").replace("{d}", "%d"), args);
    }
}
