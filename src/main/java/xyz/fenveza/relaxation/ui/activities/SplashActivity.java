/*
 * Shows a loading screen while it restores or starts a session, writes ad settings into
 * preferences, and then opens either the intro or the home screen. Every auth request, including
 * the one started from a billing purchase update, reports to the same mAuthObserver, which calls
 * checkLogin. checkLogin loads the stored user and asks for localization, whose result calls
 * showHome. The homeShown flag makes sure only the first call to showHome navigates. The billing
 * client is created in onCreate and destroyed in onDestroy.
 */
package xyz.fenveza.relaxation.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.Purchase;
import com.greenfrvr.rubberloader.RubberLoaderView;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import xyz.fenveza.relaxation.MyApplication;
import xyz.fenveza.relaxation.Provider.PrefManager;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.api.model.Resources;
import xyz.fenveza.relaxation.entity.relax_app_model.User;
import xyz.fenveza.relaxation.purchase.GoogleBillingClientLifecycle;
import xyz.fenveza.relaxation.ui.presenters.AuthPresenter;
import xyz.fenveza.relaxation.ui.presenters.LangPresenter;
import xyz.fenveza.relaxation.util.PrefService;

public class SplashActivity extends AppCompatActivity {
    private Lazy<AuthPresenter> presenter = KoinJavaComponent.inject(AuthPresenter.class);
    private Lazy<LangPresenter> langPresenter = KoinJavaComponent.inject(LangPresenter.class);
    private Lazy<PrefService> prefService = KoinJavaComponent.inject(PrefService.class);
    private PrefManager prf;
    private GoogleBillingClientLifecycle billingClientLifecycle;
    /**
     * Set by the first showHome call so later auth or localization results cannot start a second
     * activity.
     */
    private boolean homeShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingClientLifecycle = MyApplication.getInstance().getBillingClientLifecycle();
        billingClientLifecycle.create();
        // When a purchase list arrives, the first purchase's token starts a login, and each
        // PURCHASED entry is stored through handlePurchase.
        billingClientLifecycle.purchaseUpdateEvent.observe(this, purchases -> {
            if (purchases != null && !purchases.isEmpty()) {
                presenter.getValue().loginWithStoredSession(purchases.get(0).getPurchaseToken(),null,null).observe(this, mAuthObserver);

            }
            for (Purchase purchase : purchases){
                if (purchase != null){
                    handlePurchase(purchase);
                }
            }
        });
        setContentView(R.layout.activity_splash);
        prf = new PrefManager(getApplicationContext());
        // Written outside the isFire check so the key exists on both build types; the branch below
        // writes the same value again.
        prf.setString("ADMIN_NATIVE_LINES", "6");
        // Ad unit ids come from string resources. Admob is used for interstitials and native ads,
        // and both networks for banners, with an interstitial click count of 2.
        if (!MyApplication.isFire()) {
            prf.setString("ADMIN_REWARDED_ADMOB_ID", "TRUE");
            prf.setString("ADMIN_INTERSTITIAL_ADMOB_ID", getResources().getString(R.string.ad_interstitial));
            prf.setString("ADMIN_INTERSTITIAL_FACEBOOK_ID", getResources().getString(R.string.facebook_ad_id));
            prf.setString("ADMIN_INTERSTITIAL_TYPE", "ADMOB");
            prf.setInt("ADMIN_INTERSTITIAL_CLICKS", 2);
            prf.setString("ADMIN_BANNER_ADMOB_ID", getResources().getString(R.string.ad_banner));
            prf.setString("ADMIN_BANNER_FACEBOOK_ID", getResources().getString(R.string.facebook_ad_id));
            prf.setString("ADMIN_BANNER_TYPE", "BOTH");
            prf.setString("ADMIN_NATIVE_FACEBOOK_ID", getResources().getString(R.string.facebook_ad_id));
            prf.setString("ADMIN_NATIVE_ADMOB_ID", getResources().getString(R.string.ad_native));
            prf.setString("ADMIN_NATIVE_LINES", "6");
            prf.setString("ADMIN_NATIVE_TYPE", "ADMOB");
        }
            // A stored LOGGED value of "TRUE" selects the stored-session login; any other value
            // falls back to auth(false). Both report to mAuthObserver.
            if (prf.getString("LOGGED").equals("TRUE")) {
                Log.e("LoginCheck", "LoginCheck loginWithStoredSession");
                presenter.getValue().loginWithStoredSession(null, null, null).observe(this, mAuthObserver);
            } else {
                Log.e("LoginCheck", "LoginCheck auth false");
                presenter.getValue().auth(false).observe(this, mAuthObserver);
            }
        RubberLoaderView loaderView = findViewById(R.id.loader1);
        loaderView.startLoading();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs this task only, so its thread ends with it.
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, 3000);
    }
    /**
     * Purchases in any state other than PURCHASED, such as pending ones, are not stored.
     */
    private void handlePurchase(Purchase purchase){
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            successPurchase(purchase);
        }
    }

    private void successPurchase(Purchase purchase) {
        // Stores the purchase's raw JSON, so preferences keep every field the billing library
        // reports.
        prefService.getValue().storeGoogleSubs(purchase.getOriginalJson());
    }
    /**
     * Ignores the Resources payload, so success and failure both move on to checkLogin. Every
     * emission does this.
     */
    private final Observer<Resources<Boolean>> mAuthObserver = resources -> checkLogin();

    private void checkLogin() {
        if (prf.getString("LOGGED").equals("TRUE")) {
            Log.e("LoginCheck", "LoginCheck user");
            // Rebuilds the user from preferences and stores it on the application before the next
            // screen needs it.
            User user = User.getFromPref(prf);
            MyApplication.getInstance().setUser(user);
        }
        Log.e("LoginCheck", "LoginCheck getLocalization");
        // Each call adds a new observer, so several auth emissions can reach showHome more than
        // once.
        langPresenter.getValue().getLocalization().observe(this, b -> showHome());
    }

    private void showHome() {
        // Only the first call gets past this check.
        if (homeShown) return;
        homeShown = true;
        // If the intro flag is not yet set, localization is fetched again and the intro opens from
        // that result. The flag is written after finish, so the next launch goes to home.
        if (!prf.getBooleanFalse("intro")) {
            Log.e("+", "LoginCheck intent Splash");
            langPresenter.getValue().getLocalization().observe(this, b -> {
                startActivity(new Intent(SplashActivity.this, IntroActivity.class));
                overridePendingTransition(R.anim.exit, R.anim.enter);
                finish();
                prf.setBoolean("intro", true);
            });
        } else {
            Log.e("LoginCheck", "LoginCheck intent Home");
            // Waits 1000 ms, then forwards any launch extras so HomeActivity receives data from
            // the Intent that opened the splash.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {

                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                overridePendingTransition(R.anim.exit, R.anim.enter);
                finish();


            }, 1000);
        }
    }
    @Override
    protected void onDestroy() {
        // Pairs with the create() call in onCreate and releases the billing connection that the
        // purchase observer relies on.
        billingClientLifecycle.destroy();
        super.onDestroy();
    }

}
