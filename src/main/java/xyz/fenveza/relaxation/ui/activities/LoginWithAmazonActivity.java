/*
 * Gets the Appstore user through FTVIapManager and signs in with it through AuthPresenter.
 * onCreate builds the manager and registers a purchasing listener that wraps it. Each onResume
 * activates the manager and asks the Appstore for user data, and onPause deactivates it. The
 * manager reports back through the FireCallBack methods: updateUI starts the sign-in and
 * showMessage shows failures. The isSigningIn flag, shared by updateUI and its observer, lets only
 * one sign-in run at a time.
 */
package xyz.fenveza.relaxation.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;

import es.dmoral.toasty.Toasty;

import java.util.HashSet;
import java.util.Map;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import xyz.fenveza.relaxation.FireTV.FTVIapManager;
import xyz.fenveza.relaxation.FireTV.FTVPurchasingListener;
import xyz.fenveza.relaxation.FireTV.UserIapData;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.Utils.LocaleManager;
import xyz.fenveza.relaxation.Utils.Util;
import xyz.fenveza.relaxation.api.model.Status;
import xyz.fenveza.relaxation.purchase.FireBillingActivity;
import xyz.fenveza.relaxation.ui.presenters.AuthPresenter;
import xyz.fenveza.relaxation.ui.presenters.LangPresenter;

/**
 * Signs in with the Amazon account of the Appstore: the user id from the Appstore's user data goes
 * to the backend with the subscriptions known for it (AuthPresenter stores the signed-in user), and
 * the user is taken back to the Fire TV subscription screen.
 */
public class LoginWithAmazonActivity extends AppCompatActivity implements FTVIapManager.FireCallBack {

    private static final String TAG = LoginWithAmazonActivity.class.getSimpleName();
    private final Lazy<AuthPresenter> presenter = KoinJavaComponent.inject(AuthPresenter.class);
    private final Lazy<LangPresenter> presenterLang = KoinJavaComponent.inject(LangPresenter.class);
    private FTVIapManager ftvIapManager;
    private TextView textStatus;
    private View progressBar;
    /**
     * True from the start of a sign-in until it fails; on success the activity finishes instead of
     * resetting it.
     */
    private boolean isSigningIn;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_amazon);
        textStatus = findViewById(R.id.text_amazon_login);
        progressBar = findViewById(R.id.progress_amazon_login);
        setTexts((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));

        ftvIapManager = new FTVIapManager(this);
        // Registered in onCreate, so the listener is in place before onResume's getUserData call.
        PurchasingService.registerListener(this, new FTVPurchasingListener(ftvIapManager));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ftvIapManager.activate();
        // Asked again on each resume; the isSigningIn check in updateUI keeps repeated answers
        // from starting a second sign-in.
        PurchasingService.getUserData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ftvIapManager.deactivate();
    }

    /**
     * The Appstore reported its user: sign in once with that user.
     */
    @Override
    public void updateUI() {
        UserIapData userIapData = ftvIapManager.getUserIapData();
        // With no user data yet, or a sign-in already in flight, there is nothing to do.
        if (userIapData == null || isSigningIn) {
            return;
        }
        isSigningIn = true;
        presenter.getValue().authAmazon(userIapData.getAmazonUserId(), userIapData.getSubscriptionRecords())
                .observe(this, resources -> {
                    Log.d(TAG, "authAmazon: " + resources);
                    // Only Status.SUCCESS counts. Any other status, including a network error,
                    // re-enables sign-in and shows the translated failure text.
                    if (resources.getError() == Status.SUCCESS) {
                        FireBillingActivity.start(this);
                        finish();
                    } else {
                        isSigningIn = false;
                        showMessage(getStringRes(R.string.vcw_amazon_login_failed));
                    }
                });
    }

    @Override
    public void showMessage(String message) {
        // Hides the progress view, which nothing here shows again. The message goes both to the
        // status text and to a toast.
        progressBar.setVisibility(View.GONE);
        textStatus.setText(message);
        Toasty.info(this, message).show();
    }

    /**
     * Not requested by this screen, which asks the Appstore only for its user.
     */
    @Override
    public void showSubscription(Map<String, Product> productSkusMap) {
    }

    @Override
    public void onPurchaseUpdatesResponseFailed(String requestId) {
    }

    private void setTexts(ViewGroup layout) {
        HashSet<TextView> textViews = new HashSet<>();
        Util.getTextViews(layout, textViews);
        for (TextView textView : textViews) {
            if (!TextUtils.isEmpty(textView.getText())) {
                // Translated texts pass through HtmlCompat.fromHtml with flag 0, the legacy mode,
                // so markup in them is rendered rather than shown.
                textView.setText(HtmlCompat.fromHtml(presenterLang.getValue().getStringLang(textView.getText().toString()), 0));
            }
        }
    }

    private String getStringRes(int resId) {
        // The resource text is used as the key looked up through LangPresenter, as in setTexts.
        return presenterLang.getValue().getStringLang(getString(resId));
    }
}
