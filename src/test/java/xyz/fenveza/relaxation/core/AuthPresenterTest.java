package xyz.fenveza.relaxation.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import xyz.fenveza.relaxation.Await;
import xyz.fenveza.relaxation.MyApplication;
import xyz.fenveza.relaxation.Utils.DeviceData;
import xyz.fenveza.relaxation.api.model.Status;
import xyz.fenveza.relaxation.ui.presenters.AuthPresenter;
import xyz.fenveza.relaxation.util.PrefService;

/** The rules of AuthPresenter that the start and the sign-in screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AuthPresenterTest {
    private Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private AuthPresenter presenter;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        presenter = KoinJavaComponent.get(AuthPresenter.class);
    }

    @Test
    public void anUnreachableBackendIsAConnectionError() {
        backend.setUp(false);

        assertEquals(Status.INTERNET_CONNECTION_ERROR, value(presenter.auth(false)).getError());
    }

    @Test
    public void registeringSignsInAndRefusalsComeBackAsTheBackendText() {
        String pass = DeviceData.sha1Hash("secret1");

        assertEquals("ok", value(presenter.registerWithPassword("bob@example.com", pass, "Bob")).getData());
        assertTrue(new PrefService(app).isLoggedIn());
        assertEquals("bob@example.com", MyApplication.getInstance().getUser_2().getEmail());
        assertEquals("An account with this e-mail already exists",
                value(presenter.registerWithPassword("bob@example.com", pass, "Bob")).getData());
        assertEquals("Wrong e-mail or password",
                value(presenter.loginWithPassword("bob@example.com", DeviceData.sha1Hash("secret2"))).getData());
    }

    @Test
    public void aStoredSessionIsPaidOnlyForAReceiptTheBackendAccepts() {
        StartTest.signIn(backend, 42L, "ann@example.com", "Ann");
        new PrefService(app).setDeviceId(42L);

        assertFalse(value(presenter.loginWithStoredSession("unknown-token", null, null)).getData());
        assertFalse(new PrefService(app).isSubscribed());
        backend.validReceipts.add("amazon-receipt-1");
        assertTrue(value(presenter.loginWithStoredSession(null, "amazon-receipt-1", null)).getData());
        assertTrue(new PrefService(app).isSubscribed());
    }

    /** The first value the live data gives. */
    static <T> T value(LiveData<T> data) {
        AtomicReference<T> got = new AtomicReference<>();
        data.observeForever(got::set);
        Await.until(() -> got.get() != null);
        return got.get();
    }
}
