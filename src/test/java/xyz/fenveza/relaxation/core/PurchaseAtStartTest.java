/*
 * Checks that a Play purchase reported while the splash screen runs signs the stored session in
 * again with that purchase and makes the user paid. setUp links an account to device 42 with
 * StartTest.signIn, marks the session logged in and opens the splash, waiting for its own login to
 * set an unpaid user. The test then hands a purchase to the application's billing lifecycle and
 * checks the stored state. It ends by checking that the two logins together start only one next
 * screen.
 */
package xyz.fenveza.relaxation.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.time.Duration;
import java.util.Collections;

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
import xyz.fenveza.relaxation.purchase.GoogleBillingClientLifecycle;
import xyz.fenveza.relaxation.ui.activities.SplashActivity;
import xyz.fenveza.relaxation.util.PrefService;

/** A Play purchase reported at start renews the session with its token. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAtStartTest {
    private static final BillingResult OK =
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    private Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private GoogleBillingClientLifecycle billing;
    private ActivityController<SplashActivity> splash;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        StartTest.signIn(backend, 42L, "ann@example.com", "Ann");
        new PrefService(app).setDeviceId(42L);
        new PrefManager(app).setString("LOGGED", "TRUE");
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash's own stored-session login ends first, unpaid.
        Await.until(() -> MyApplication.getInstance().getUser_2() != null);
        billing = MyApplication.getInstance().getBillingClientLifecycle();
    }

    @Test
    public void aPurchaseFromTheStoreMakesTheUserPaid() throws Exception {
        // The token is valid before the purchase arrives, so the renewed login can come back paid
        // at once.
        backend.validReceipts.put("token-1", "month_hd");
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"month_hd\","
                + "\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"acknowledged\":true}", "signature");

        billing.onPurchasesUpdated(OK, Collections.singletonList(purchase));

        // Waiting on isSubscribed covers the renewed login; the purchase's original JSON must also
        // be kept for later stored-session logins.
        Await.until(() -> new PrefService(app).isSubscribed());
        assertEquals(purchase.getOriginalJson(), new PrefService(app).getGoogleSubs());
        assertEquals(1, MyApplication.getInstance().getUser_2().getPaid());
        // Both logins end in the same check; the splash still goes on to one next screen only.
        StartTest.nextStarted(splash);
        // Runs the main clock in 200 ms steps for about three seconds of real time, well past the
        // splash's one-second move, so a second start would have shown up.
        long end = System.currentTimeMillis() + 3000;
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return System.currentTimeMillis() > end;
        });
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
