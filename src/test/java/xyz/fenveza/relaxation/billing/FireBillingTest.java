/*
 * Drives the Fire TV subscription screen and the Amazon login screen, with a backend started for
 * each test. The Appstore SDK never answers here, so each test builds SDK response objects with
 * the SDK's own builders and passes them to the listener the screen under test registered, fetched
 * through registeredListener(). Results are read from the application's current user (getUser_2),
 * from the intents each screen starts and from view visibility and text. Await.until runs the main
 * looper while backend calls finish on other threads and come back.
 */
package xyz.fenveza.relaxation.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import xyz.fenveza.relaxation.Await;
import xyz.fenveza.relaxation.MyApplication;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.entity.relax_app_model.User;
import xyz.fenveza.relaxation.purchase.FireBillingActivity;
import xyz.fenveza.relaxation.ui.activities.LoginWithAmazonActivity;
import xyz.fenveza.relaxation.ui.presenters.AuthPresenter;

/**
 * The Fire TV subscription screen and the Amazon login on the Amazon Appstore SDK. No Appstore
 * answers here, so the tests hand the listener the screen registered the SDK's own responses.
 */
@RunWith(RobolectricTestRunner.class)
public class FireBillingTest {

    /**
     * Set in setUp for each test; the purchase test adds receipt ids to its validReceipts map so
     * the backend accepts them.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    /** The listener the app registered last with PurchasingService (the SDK's PurchasingManager holds it). */
    private static PurchasingListener registeredListener() {
        // Fetched again at each use rather than kept, since the last registration wins: once a
        // second screen is built, responses go to that screen's listener.
        return com.amazon.device.iap.internal.d.e().a();
    }

    private static UserData amazonUser() {
        // The same Amazon user is used for the login and for every receipt, so both name one
        // account; its user id is what the login test expects as the app user's email.
        return new UserDataBuilder().setUserId("amzn1.account.tester").setMarketplace("US").build();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void userWithoutAccountSignsInWithAmazonAndComesBackToTheSubscription() {
        // With no signed-in user, the subscription screen hands off at once: it starts the Amazon
        // login and finishes itself, as the next two assertions check.
        FireBillingActivity fire = Robolectric.buildActivity(FireBillingActivity.class).setup().get();
        Intent login = shadowOf(fire).getNextStartedActivity();
        assertEquals(LoginWithAmazonActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(fire.isFinishing());

        LoginWithAmazonActivity amazon = Robolectric.buildActivity(LoginWithAmazonActivity.class, login).setup().get();
        // A successful user-data response is what the login screen waits for; it then signs in
        // with the Amazon user id and finishes only after the backend answers, hence the wait on
        // isFinishing.
        registeredListener().onUserDataResponse(new UserDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL).setUserData(amazonUser()).build());
        Await.until(amazon::isFinishing);
        User user = MyApplication.getInstance().getUser_2();
        assertEquals("amzn1.account.tester", user.getEmail());
        // A new Amazon sign-in is unpaid (0) until a receipt is validated.
        assertEquals(0, user.getPaid());

        // The login screen returns by starting the subscription screen again; built from that
        // intent, the screen now stays open and shows the plan dialog with its progress bar while
        // products load.
        Intent back = shadowOf(amazon).getNextStartedActivity();
        assertEquals(FireBillingActivity.class.getName(), back.getComponent().getClassName());
        FireBillingActivity again = Robolectric.buildActivity(FireBillingActivity.class, back).setup().get();
        assertFalse(again.isFinishing());
        assertTrue(shown(again, R.id.dialog_content));
        assertTrue(shown(again, R.id.progress_bat));
    }

    @Test
    public void amazonLoginFailureIsShown() {
        LoginWithAmazonActivity amazon = Robolectric.buildActivity(LoginWithAmazonActivity.class).setup().get();
        // A FAILED status with no user data leaves the login screen open and shows the error text
        // instead of finishing.
        registeredListener().onUserDataResponse(new UserDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(UserDataResponse.RequestStatus.FAILED).build());
        assertEquals("Amazon account is not available", text(amazon, R.id.text_amazon_login));
        assertFalse(amazon.isFinishing());
    }

    private static Product product(String sku, String title, String price) {
        return new ProductBuilder().setSku(sku).setTitle(title).setPrice(price).setDescription(title)
                .setSmallIconUrl("").setProductType(ProductType.SUBSCRIPTION).build();
    }

    private static PurchaseResponse purchased(String receiptId) {
        // Every receipt names the year_uhd plan; only whether the receipt id is in validReceipts
        // decides if the backend counts it.
        return new PurchaseResponseBuilder().setRequestId(new RequestId()).setUserData(amazonUser())
                .setRequestStatus(PurchaseResponse.RequestStatus.SUCCESSFUL)
                .setReceipt(new ReceiptBuilder().setReceiptId(receiptId).setSku("year_uhd")
                        .setProductType(ProductType.SUBSCRIPTION).setPurchaseDate(new Date()).build())
                .build();
    }

    @Test
    public void plansComeFromProductsAndReceiptCountsOnlyWhenValid() {
        // Signs an Amazon account in first so the screen opens on its plans instead of sending the
        // user to login; the test then waits on the app user rather than on the live data's value.
        new AuthPresenter(RuntimeEnvironment.getApplication()).authAmazon("amzn1.account.tester", null)
                .observeForever(r -> { });
        Await.until(() -> MyApplication.getInstance().getUser_2() != null);
        FireBillingActivity fire = Robolectric.buildActivity(FireBillingActivity.class).setup().get();
        // Plans stay hidden until products arrive; a FAILED product response only shows a toast
        // and leaves them hidden.
        assertFalse(shown(fire, R.id.content_purchase));
        registeredListener().onProductDataResponse(new ProductDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(ProductDataResponse.RequestStatus.FAILED).build());
        assertTrue(ShadowToast.showedToast("Subscriptions are not available"));

        // The two SKUs fill slots 1 and 2 as monthly then yearly, each price followed by its
        // period, so "$4.99" is shown as "$4.99 per month" and "$59.99" as "$59.99 per year".
        Map<String, Product> products = new HashMap<>();
        products.put("month_hd", product("month_hd", "HD monthly", "$4.99"));
        products.put("year_uhd", product("year_uhd", "UHD yearly", "$59.99"));
        registeredListener().onProductDataResponse(new ProductDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL).setProductData(products).build());
        assertEquals("HD monthly", text(fire, R.id.subs_title_1));
        assertEquals("$4.99 per month", text(fire, R.id.subs_desc_1));
        assertEquals("UHD yearly", text(fire, R.id.subs_title_2));
        assertEquals("$59.99 per year", text(fire, R.id.subs_desc_2));
        assertTrue(shown(fire, R.id.content_purchase));
        assertFalse(shown(fire, R.id.progress_bat));
        // Clicking the second slot picks the yearly UHD plan before the purchase response arrives.
        fire.findViewById(R.id.second_purchase).performClick();

        // The app user object is replaced after each backend answer, so waiting for a different
        // instance detects that the first receipt was checked even though paid stays 0.
        User before = MyApplication.getInstance().getUser_2();
        registeredListener().onPurchaseResponse(purchased("amazon-receipt-1"));
        Await.until(() -> MyApplication.getInstance().getUser_2() != before);
        // The receipt id is not yet in validReceipts, so the backend rejects it and the user stays
        // unpaid.
        assertEquals(0, MyApplication.getInstance().getUser_2().getPaid());

        // With the same receipt id now valid, resending the same response makes the user paid
        // (paid becomes 1).
        backend.validReceipts.put("amazon-receipt-1", "year_uhd");
        registeredListener().onPurchaseResponse(purchased("amazon-receipt-1"));
        Await.until(() -> MyApplication.getInstance().getUser_2().getPaid() == 1);

        // A new screen for a paid user shows the subscription panel instead of the plan dialog.
        FireBillingActivity paid = Robolectric.buildActivity(FireBillingActivity.class).setup().get();
        assertTrue(shown(paid, R.id.content_subs));
        assertFalse(shown(paid, R.id.dialog_content));
        assertTrue(text(paid, R.id.text_subs_name).startsWith("Your subscription: UHD"));
        // The expected end date is 365 days from now: 365 × 24 × 3600 × 1000 = 31,536,000,000 ms,
        // formatted with the device's medium date format, so it matches while the day does not
        // change between the purchase and this check.
        String yearOn = DateFormat.getMediumDateFormat(paid).format(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
        assertTrue(text(paid, R.id.text_subs_date).contains(yearOn));
    }
}
