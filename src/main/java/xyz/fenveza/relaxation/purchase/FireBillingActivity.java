/*
 * Shows subscription plans from the Amazon in-app purchasing service and starts a purchase for the
 * plan row the user taps. onCreate registers a purchasing listener built around an FTVIapManager
 * that receives this activity as its FireCallBack; onStart requests product data for the four
 * SKUs, and onResume activates the manager and asks for user data and purchase updates. Through
 * the callback methods, showSubscription fills the plan rows from the returned products and
 * updateUI sends each active receipt to AuthPresenter. A stored paid user sees a summary of the
 * active subscription instead of the plans, and with no stored user the activity opens the login
 * screen and closes.
 */
package xyz.fenveza.relaxation.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Lazy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

import xyz.fenveza.relaxation.FireTV.FTVIapManager;
import xyz.fenveza.relaxation.FireTV.FTVPurchasingListener;
import xyz.fenveza.relaxation.FireTV.SubscriptionRecord;
import xyz.fenveza.relaxation.FireTV.UserIapData;
import xyz.fenveza.relaxation.MyApplication;
import xyz.fenveza.relaxation.Provider.PrefManager;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.Utils.LocaleManager;
import xyz.fenveza.relaxation.Utils.Util;
import xyz.fenveza.relaxation.api.model.Resources;
import xyz.fenveza.relaxation.entity.relax_app_model.AppLoginResponse;
import xyz.fenveza.relaxation.entity.relax_app_model.User;
import xyz.fenveza.relaxation.ui.activities.LoginWithAmazonActivity;
import xyz.fenveza.relaxation.ui.presenters.AuthPresenter;
import xyz.fenveza.relaxation.ui.presenters.LoginPresenter;
import xyz.fenveza.relaxation.ui.view.LoginView;

public class FireBillingActivity extends AppCompatActivity implements LoginView, FTVIapManager.FireCallBack {

    private static final String TAG = FireBillingActivity.class.getSimpleName();
    private LinearLayout first_purchase, second_purchase, third_purchase, fourth_purchase;
    private View progressBar, contentPurchase;
    private LoginPresenter loginPresenter;
    private PrefManager prf;
    /**
     * isCheckPurchasing is read in loginSuccess and set back to false there when an unpaid or null
     * user comes back.
     */
    private boolean isFireTV, isCheckPurchasing;
    /**
     * Koin resolves the presenter lazily, on the first getValue() call in updateUI.
     */
    private Lazy<AuthPresenter> presenter = KoinJavaComponent.inject(AuthPresenter.class);
    private static final int RQ_CODE_LOGIN = 100;
    /**
     * Plan row waiting for login to finish; -1 means nothing is pending.
     */
    private int checkedIndex = -1;

    /**
     * Turned into a set and passed to PurchasingService.getProductData in onStart.
     */
    public List<String> ITEM_SKUs = Arrays.asList("month_hd", "month_uhd", "year_hd", "year_uhd");
    /**
     * Its order fixes row numbering in showSubscription, where only SKUs that came back with a
     * price take a row.
     */
    public List<String> ITEM_SKU_AMAZON = Arrays.asList("month_hd", "month_uhd", "year_hd", "year_uhd");
    /**
     * Priced SKUs in display order, appended by showSubscription; startSubscription reads position
     * index, so that position must be filled before a row is tapped.
     */
    public List<String> validPurchase = new ArrayList<>();

    public static void start(Context sourceActivity) {
        Intent intent = new Intent(sourceActivity, FireBillingActivity.class);
        sourceActivity.startActivity(intent);
    }

    public static Intent startIntent(Context sourceActivity) {
        return new Intent(sourceActivity, FireBillingActivity.class);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes resources, including every string set in onCreate,
        // resolve in the locale that LocaleManager chooses.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        // The same condition text goes into both views, with "Amazon" filling both format
        // arguments.
        String condition = getString(R.string.local_description_condition, "Amazon", "Amazon");
        ((TextView) findViewById(R.id.text_condition)).setText(condition);
        ((TextView) findViewById(R.id.text_agree1)).setText(condition);

        // The manager must exist before onResume calls activate on it, so it is created here,
        // ahead of the rest of setup.
        setupIAPOnCreate();

        prf = new PrefManager(getApplicationContext());
        isFireTV = MyApplication.isFire();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.vcw_subscribe));
        setSupportActionBar(toolbar);

        // Called again because the earlier call ran on whatever action bar existed before the
        // toolbar was installed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initView();

        // Three cases: no stored user opens login and finishes; an unpaid user gets the plan list
        // hidden behind a spinner until products arrive; a paid user gets the subscription
        // summary.
        if (MyApplication.getInstance().getUser_2() != null) {
            if (MyApplication.getInstance().getUser_2().getPaid() == 0) {
                loginPresenter = new LoginPresenter(this);
                contentPurchase.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                initClickListeners();
                findViewById(R.id.dialog_content).setVisibility(View.VISIBLE);
                findViewById(R.id.content_subs).setVisibility(View.GONE);
            } else {
                showPaidInfo();
            }
        } else {
            startActivity(new Intent(this, LoginWithAmazonActivity.class));
            finish();
        }
    }

    private void showPaidInfo() {
        findViewById(R.id.content_subs).setVisibility(View.VISIBLE);
        findViewById(R.id.dialog_content).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.text_subs_date)).setText(Html.fromHtml(
                getString(R.string.local_subs_active_till_1,
                        DateFormat.getMediumDateFormat(FireBillingActivity.this)
                                .format(MyApplication.getInstance().getUser_2().getActiveTo()))));

        String subsName = getString(R.string.local_subs_active_name,
                Util.getSubsType(MyApplication.getInstance().getUser_2().getUhd()),
                Util.getSubsPeriodName(this, MyApplication.getInstance().getUser_2().getLicencePeriod()));
        subsName += getString(R.string.local_subs_active_name_full);
        // The platform line is added only when the platform is non-null and not "Amazon"; for
        // example "Amazon" or null leaves subsName unchanged.
        boolean googlePaid = !"Amazon".equals(MyApplication.getInstance().getUser_2().getPlatformPay()) && MyApplication.getInstance().getUser_2().getPlatformPay() != null;
        if (googlePaid) {
            subsName += getString(R.string.local_subs_platform, MyApplication.getInstance().getUser_2().getPlatformPay());
        }
        ((TextView) findViewById(R.id.text_subs_name)).setText(Html.fromHtml(subsName));
        findViewById(R.id.text_subs_platform).setVisibility(View.GONE);
    }

    private void initView() {
        first_purchase = findViewById(R.id.first_purchase);
        second_purchase = findViewById(R.id.second_purchase);
        third_purchase = findViewById(R.id.third_purchase);
        fourth_purchase = findViewById(R.id.fourth_purchase);
        contentPurchase = findViewById(R.id.content_purchase);
        progressBar = findViewById(R.id.progress_bat);
        // Hidden by default; onCreate shows it again for unpaid users, and showSubscription hides
        // it.
        progressBar.setVisibility(View.GONE);
    }

    private void initClickListeners() {
        // Each row passes a fixed index from 0 to 3, which selects the validPurchase entry at that
        // position, not the ITEM_SKU_AMAZON entry.
        first_purchase.setOnClickListener((view) -> {
            startSubscription(0);
        });
        second_purchase.setOnClickListener((view) -> {
            startSubscription(1);
        });
        third_purchase.setOnClickListener((view) -> {
            startSubscription(2);
        });
        fourth_purchase.setOnClickListener((view) -> {
            startSubscription(3);
        });
    }

    private void setupIAPOnCreate() {
        // The null check keeps this to one manager and one listener registration for each activity
        // instance.
        if (ftvIapManager == null) {
            ftvIapManager = new FTVIapManager(this);
            FTVPurchasingListener purchasingListener = new FTVPurchasingListener(ftvIapManager);
            Timber.d("onCreate: registering PurchasingListener");
            PurchasingService.registerListener(this, purchasingListener);
        }
    }

    private FTVIapManager ftvIapManager;

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh product request goes out on every start.
        Set<String> productSkus = new HashSet<String>(ITEM_SKUs);
        PurchasingService.getProductData(productSkus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activate here is paired with deactivate in onPause, bracketing the requests issued while
        // the activity is in the foreground.
        ftvIapManager.activate();
        Timber.d("onResume: call getUserData");
        PurchasingService.getUserData();
        Timber.d("onResume: getPurchaseUpdates");
        // false asks only for updates since the last call rather than the full purchase history.
        PurchasingService.getPurchaseUpdates(false);
        Timber.d("onStart: call getProductData for skus: " + ITEM_SKUs.toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        ftvIapManager.deactivate();
    }

    public void onPurchaseUpdatesResponseFailed(String requestId) {
        Log.d(TAG, "onPurchaseUpdatesResponseFailed: for requestId (" + requestId + ")");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Matching is by substring, so "year_uhd" gives the year label and an SKU containing neither
     * part gives an empty string.
     */
    private String getPeriodName(String sku) {
        if (sku.contains("month_")) {
            return getString(R.string.vcw_period_month);
        } else if (sku.contains("year_")) {
            return getString(R.string.vcw_period_year);
        }
        return "";
    }

    /**
     * Looks up a view ID from its resource name, which lets showSubscription address subs_title_1
     * to subs_title_4 by number; getIdentifier returns 0 for an unknown name.
     */
    private TextView getTextViewById(String id) {
        return ((TextView) findViewById(getResources().getIdentifier(id, "id", getPackageName())));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resumes a plan chosen before login: a now-paid user gets the summary, otherwise the
        // saved index is purchased, and then the pending index is cleared.
        if (requestCode == RQ_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            if (MyApplication.getInstance().getUser_2().getPaid() == 1) {
                showPaidInfo();
            } else {
                startSubscription(checkedIndex);
            }
            checkedIndex = -1;
        }
    }

    public void startSubscription(int index) {
        checkedIndex = -1;
        // When not logged in, the login screen is opened and the tapped index is saved for
        // onActivityResult.
        if (!prf.getString("LOGGED").toString().equals("TRUE")) {
            startActivity(new Intent(this, LoginWithAmazonActivity.class));
            finish();
            checkedIndex = index;
            return;
        }
        // The SKU comes from validPurchase; the purchase result is delivered to the listener
        // registered in setupIAPOnCreate.
        PurchasingService.purchase(validPurchase.get(index));
        Log.d(TAG, "onPurchase Start: requestId (" + validPurchase.get(index) + ")");
    }

    @Override
    public void loginSuccess(AppLoginResponse response) {
        User user = response.getUser();
        // && binds tighter than ||, so the user is dropped when null, or when unpaid while a
        // purchase check is pending; for example, paid 0 with isCheckPurchasing false is still
        // stored.
        if (user == null || user.getPaid() == 0 && isCheckPurchasing) {
            isCheckPurchasing = false;
        } else {
            User.storeUser(prf, user);
            MyApplication.getInstance().setUser(user);
            progressBar.setVisibility(View.GONE);
            if (user.getPaid() == 1) {
                showPaidInfo();
            }
        }
    }

    @Override
    public void loginError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(String message) {
        Toasty.info(this, message).show();
    }

    /**
     * Only logs the outcome of each stored-session login started in updateUI.
     */
    Observer<Resources<Boolean>> subscriptionObserver = (Resources<Boolean> resources) -> {
        Log.e("subscriptionObserver", resources.toString());
    };

    @Override
    public void updateUI() {
        UserIapData currentUserIapData = ftvIapManager.getUserIapData();
        // Nothing is sent unless the manager reports a currently active subscription.
        if ((currentUserIapData == null) || !currentUserIapData.isSubsActiveCurrently()) {
            return;
        }
        try {
            JSONObject buyTotal = new JSONObject();
            buyTotal.put("transactions", new JSONArray());
            // Each active record starts its own stored-session login with its receipt ID, observed
            // for this activity's lifecycle.
            for (SubscriptionRecord subscriptionRecord : currentUserIapData.getSubscriptionRecords()) {
                if (subscriptionRecord.isActiveNow()) {
                    presenter.getValue().loginWithStoredSession(null, subscriptionRecord.getAmazonReceiptId(), null)
                            .observe(this, subscriptionObserver);
                }
            }
            Log.e("BUY", "====" + buyTotal.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showSubscription(Map<String, Product> productSkusMap) {
        try {
            int i = 0;
            // Rows are numbered only for priced products: if month_uhd has no price, year_hd fills
            // row 2 and validPurchase position 1.
            for (String key : ITEM_SKU_AMAZON) {
                Log.e("key", "Key" + key + " " + productSkusMap.get(key));
                if (productSkusMap.get(key) != null) {
                    if (!TextUtils.isEmpty(productSkusMap.get(key).getPrice())) {
                        i++;
                        validPurchase.add(key);
                        getTextViewById("subs_title_" + i).setText(productSkusMap.get(key).getTitle());
                        getTextViewById("subs_desc_" + i).
                                setText(productSkusMap.get(key).getPrice() + " " + getPeriodName(productSkusMap.get(key).getSku()));

                    }
                }

            }
        } catch (Exception ex) {
            // Any exception, such as a null view, stops filling the remaining rows, but the
            // spinner is still hidden below.
            Log.e("key", ex.getLocalizedMessage());
        }
        // Runs after the catch as well, so the screen always leaves the loading state once
        // products arrive.
        progressBar.setVisibility(View.GONE);
        contentPurchase.setVisibility(View.VISIBLE);
    }
}
