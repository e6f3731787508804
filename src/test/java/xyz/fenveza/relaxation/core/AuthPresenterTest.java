/*
 * Checks AuthPresenter, taken from Koin, against a backend started for each test. value() turns a
 * LiveData result into a plain value by observing it and running the main looper until the first
 * non-null value arrives; LocalisationTest reuses it.
 */
package xyz.fenveza.relaxation.core;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.LiveData;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import xyz.fenveza.relaxation.Await;
import xyz.fenveza.relaxation.api.model.Status;
import xyz.fenveza.relaxation.ui.presenters.AuthPresenter;

/** The rules of AuthPresenter that the start and the sign-in screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AuthPresenterTest {
    private Backend backend;
    private AuthPresenter presenter;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        presenter = KoinJavaComponent.get(AuthPresenter.class);
    }

    @Test
    public void anUnreachableBackendIsAConnectionError() {
        // setUp(false) makes the backend unreachable, and auth must report that as
        // INTERNET_CONNECTION_ERROR.
        backend.setUp(false);

        assertEquals(Status.INTERNET_CONNECTION_ERROR, value(presenter.auth(false)).getError());
    }

    /** The first value the live data gives. */
    static <T> T value(LiveData<T> data) {
        // The observer stays registered after the first value; a null value is skipped, and the
        // method returns as soon as the reference holds a non-null one.
        AtomicReference<T> got = new AtomicReference<>();
        data.observeForever(got::set);
        Await.until(() -> got.get() != null);
        return got.get();
    }
}
