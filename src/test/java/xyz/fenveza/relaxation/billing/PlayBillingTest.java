/*
 * Exercises the Google Play subscription screen with the real billing library, which finds no
 * store under Robolectric, so purchases are passed straight to the screen's onPurchasesUpdated.
 * Each test starts a backend, sets the app user either by signing in through AuthPresenter or by
 * parsing a User from JSON, opens the screen with open() and reads which panels are visible and
 * what they say. A purchase counts only after its token is added to the backend's validReceipts.
 */
package xyz.fenveza.relaxation.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Backend;
import xyz.fenveza.relaxation.Await;
import xyz.fenveza.relaxation.MyApplication;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.entity.relax_app_model.User;
import xyz.fenveza.relaxation.purchase.GooglePlayBillingActivity;
import xyz.fenveza.relaxation.ui.activities.LoginActivity;
import xyz.fenveza.relaxation.ui.activities.PolicyActivity;
import xyz.fenveza.relaxation.ui.presenters.AuthPresenter;

/** The Google Play subscription screen on the real billing library, which has no store here. */
@RunWith(RobolectricTestRunner.class)
public class PlayBillingTest {

    /**
     * A Play purchase in its JSON form; purchaseToken play-token-1 is the value the backend looks
     * up in validReceipts, and productId month_hd is the HD plan named on the paid screen.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"packageName\":\"xyz.fenveza.relaxation\","
            + "\"productId\":\"month_hd\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
            + "\"purchaseToken\":\"play-token-1\",\"acknowledged\":false}";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    private static GooglePlayBillingActivity open() {
        return Robolectric.buildActivity(GooglePlayBillingActivity.class).setup().get();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidScreenShowsPlansTermsAndSendsUserWithoutAccountToLogin() {
        GooglePlayBillingActivity screen = open();
        assertTrue(shown(screen, R.id.dialog_content));
        assertFalse(shown(screen, R.id.content_subs));

        // The terms text carries two clickable spans; the first opens PolicyActivity with the
        // layout id passed under the extra key "R.id.term_and_services".
        Spanned terms = (Spanned) ((TextView) screen.findViewById(R.id.subscriptions_terms)).getText();
        ClickableSpan[] links = terms.getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(screen.findViewById(R.id.subscriptions_terms));
        Intent policy = shadowOf(screen).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals(R.id.term_and_services, policy.getIntExtra("R.id.term_and_services", 0));

        // With no signed-in user, a plan button starts LoginActivity for a result rather than a
        // purchase flow.
        screen.findViewById(R.id.first_purchase).performClick();
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
    }

    @Test
    public void purchaseCountsOnlyWithValidTokenAndPaidUserThenSeesSubscription() throws Exception {
        // Signs in first so the purchase goes to an account; the test waits on the app user rather
        // than on the live data's value.
        new AuthPresenter(RuntimeEnvironment.getApplication()).authGoogle("google-user").observeForever(r -> { });
        Await.until(() -> MyApplication.getInstance().getUser_2() != null);
        GooglePlayBillingActivity screen = open();
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        Purchase purchase = new Purchase(PURCHASE, "signature");

        // The token is not yet valid, so the backend rejects it: the screen shows its error toast,
        // stays open, and the user stays unpaid.
        screen.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        Await.until(() -> ShadowToast.showedToast("Error.No data observer. "));
        assertFalse(screen.isFinishing());
        assertEquals(0, MyApplication.getInstance().getUser_2().getPaid());

        // With the token made valid, the same purchase succeeds: the screen finishes with
        // RESULT_OK and the user is paid.
        backend.validReceipts.put("play-token-1", "month_hd");
        screen.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        Await.until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, MyApplication.getInstance().getUser_2().getPaid());

        // The stored purchase keeps the user paid when the screen is opened again.
        MyApplication.getInstance().setUser(null);
        // The user was cleared, so the paid panel can only come back through a new sign-in; the
        // wait covers both that login and the panel switch.
        GooglePlayBillingActivity again = open();
        Await.until(() -> MyApplication.getInstance().getUser_2() != null && shown(again, R.id.content_subs));
        assertFalse(shown(again, R.id.dialog_content));
        assertTrue(text(again, R.id.text_subs_name).startsWith("Your subscription: HD"));
    }

    private static GooglePlayBillingActivity openFor(String status, int paid) {
        // Builds a user whose sub_statuses entry under Android holds the given status, with
        // platform_pay set to the same Android key.
        MyApplication.getInstance().setUser(new Gson().fromJson("{\"id\":7,\"paid\":" + paid
                + ",\"platform_pay\":\"Android\",\"sub_statuses\":{\"Android\":\"" + status + "\"}}", User.class));
        return open();
    }

    @Test
    public void onHoldRecoveredAndCancelledUsersSeeTheirStatus() {
        // ON_HOLD with paid 0 gets its own wording and the hold explanation, plus the subscription
        // button.
        GooglePlayBillingActivity onHold = openFor("ON_HOLD", 0);
        assertEquals("Subscription status: on hold", text(onHold, R.id.text_subs_name));
        assertEquals(onHold.getString(R.string.vcw_subs_hold), text(onHold, R.id.text_subs_date));
        assertTrue(shown(onHold, R.id.button_subs));

        // RECOVERED with paid 1 shows the raw status and no resubscribe link; CANCELED with paid 0
        // shows the link yet keeps the plan dialog hidden.
        GooglePlayBillingActivity recovered = openFor("RECOVERED", 1);
        assertTrue(text(recovered, R.id.text_subs_name).contains("Subscription status: RECOVERED"));
        assertFalse(shown(recovered, R.id.text_resubscribe));

        GooglePlayBillingActivity cancelled = openFor("CANCELED", 0);
        assertTrue(text(cancelled, R.id.text_subs_name).contains("Subscription status: CANCELED"));
        assertTrue(shown(cancelled, R.id.text_resubscribe));
        assertFalse(shown(cancelled, R.id.dialog_content));

        // With no sub_statuses at all, an unpaid user gets the plan dialog.
        MyApplication.getInstance().setUser(new Gson().fromJson("{\"id\":7,\"paid\":0,\"platform_pay\":\"Android\"}", User.class));
        assertTrue(shown(open(), R.id.dialog_content));
    }
}
