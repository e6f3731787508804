/*
 * Tests the home screen's playlist rows, its menu and the movie screen against the backend's data
 * set. setUp points the Facebook SDK's kept context at this test's Application and stores the
 * native ad settings and the device id. open() builds HomeActivity and waits for a known row.
 * row(), shows() and await() read only the RecyclerView's laid-out children, so a row is found
 * only once it is laid out; the tall screen qualifier leaves room for many rows.
 */
package xyz.fenveza.relaxation.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import backend.Backend;
import xyz.fenveza.relaxation.Await;
import xyz.fenveza.relaxation.Provider.PrefManager;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.purchase.FireBillingActivity;
import xyz.fenveza.relaxation.purchase.GooglePlayBillingActivity;
import xyz.fenveza.relaxation.ui.activities.HomeActivity;
import xyz.fenveza.relaxation.ui.activities.LoginActivity;
import xyz.fenveza.relaxation.ui.activities.MovieActivity;
import xyz.fenveza.relaxation.ui.activities.SettingsActivity;
import xyz.fenveza.relaxation.util.PrefService;

/** The home screen, its menu and the movie screen, against the backend stand-in (data/home.json). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class HomeTest {

    /**
     * The stored device id; the login test reuses it as the key of the backend device it links to
     * an account.
     */
    private static final long DEVICE = 7;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // HomeFragment's PrefManager is built on the Facebook SDK's context, which the SDK keeps from
        // the first Application of this JVM; on a device it is the app's one Application.
        ReflectionHelpers.setStaticField(FacebookSdk.class, "applicationContext", RuntimeEnvironment.getApplication());
        // What SplashActivity stores before Home.
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        // These native ad settings are what let the home list show its Advertisement row for a
        // non-subscriber.
        prefs.setString("ADMIN_NATIVE_LINES", "6");
        prefs.setString("ADMIN_NATIVE_TYPE", "ADMOB");
        new PrefService(RuntimeEnvironment.getApplication()).setDeviceId(DEVICE);
    }

    @Test
    public void homeShowsPlaylistsAsRowsAndARowLoadsMoreAtItsEnd() {
        HomeActivity home = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        RecyclerView list = home.findViewById(R.id.recycler_view_home_fragment);
        // The first child is the header that sums up the catalogue: 35 videos and 14 hours in the
        // data set.
        assertEquals("35 videos, 14 hours of relaxation", ((TextView) list.getChildAt(0)).getText().toString());
        assertNotNull(row(list, "Forest Walks"));
        assertNotNull(row(list, "Fireplaces"));
        assertTrue(shows(list, "Advertisement"));
        assertNull(home.findViewById(R.id.home_rate_button));

        // Tapping the first Ocean Waves poster starts MovieActivity with video id 101 and the 8
        // videos the row has loaded so far.
        RecyclerView ocean = row(list, "Ocean Waves").findViewById(R.id.home_genre_posters);
        ocean.getChildAt(0).performClick();
        Intent movie = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(101, movie.getSerializableExtra("video_details_for_request"));
        assertEquals(8, movie.getParcelableArrayListExtra("all_category_video").size());

        // Scrolling to the last of the 8 loaded posters makes the row fetch its next page, taking
        // it to 12.
        ocean.scrollToPosition(7);
        await(() -> ocean.getAdapter().getItemCount() == 12);
    }

    @Test
    public void errorViewWhenTheBackendIsDownOrOffline_tryAgainRecovers() {
        backend.setUp(false);
        // Rows are not waited for, since none arrive while the backend is down.
        HomeActivity home = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class), false);
        View error = home.findViewById(R.id.linear_layout_page_error_home_fragment);
        await(() -> error.getVisibility() == View.VISIBLE);

        backend.setUp(true);
        // Try again reloads from the backend, which is now reachable, and the error view is hidden
        // once rows appear.
        home.findViewById(R.id.button_try_again).performClick();
        RecyclerView list = home.findViewById(R.id.recycler_view_home_fragment);
        await(() -> row(list, "Rain Sounds") != null);
        assertEquals(View.GONE, error.getVisibility());

        // A poster tapped without a connection shows the error view instead of the movie.
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the screen sees no connection, so the tap starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((RecyclerView) row(list, "Rain Sounds").findViewById(R.id.home_genre_posters)).getChildAt(0).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void notificationExtrasOpenThatVideo_movieShowsItsDetails() {
        // With videoId and playlistId extras, Home starts MovieActivity for that video at once and
        // removes the videoId extra, so the video is not opened twice.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("videoId", "203").putExtra("playlistId", "2");
        HomeActivity home = open(intent);
        Intent movie = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        assertFalse(home.getIntent().hasExtra("videoId"));

        MovieActivity screen = Robolectric.buildActivity(MovieActivity.class, movie).setup().get();
        assertEquals("Mossy creek", ((TextView) screen.findViewById(R.id.movie_title)).getText().toString());
        TextView description = screen.findViewById(R.id.movie_description);
        // The description arrives from the backend after the screen is shown, hence the wait; the
        // status line shows nothing for this video.
        await(() -> description.getText().length() > 0);
        assertEquals("Mossy creek. Paths through old woods, birdsong included.", description.getText().toString());
        assertEquals("", ((TextView) screen.findViewById(R.id.movie_status)).getText().toString());

        // A video that is not free is locked for a device with no subscribed account.
        Intent locked = new Intent(RuntimeEnvironment.getApplication(), MovieActivity.class)
                .putExtra("video_details_for_request", Integer.valueOf(403));
        // Only created and started, so the details answer lands before onPostCreate runs; the test
        // then checks the toolbar still shows the video title after that order.
        ActivityController<MovieActivity> lockedController = Robolectric.buildActivity(MovieActivity.class, locked).create().start();
        TextView status = lockedController.get().findViewById(R.id.movie_status);
        await(() -> status.getText().length() > 0);
        // The details answered before onPostCreate; the toolbar keeps the video's title.
        MovieActivity lockedScreen = lockedController.postCreate(null).resume().visible().get();
        assertEquals("Stone hearth", lockedScreen.getSupportActionBar().getTitle().toString());
        assertEquals("Subscribe to watch this video.", status.getText().toString());
        assertEquals("Stone hearth", ((TextView) lockedScreen.findViewById(R.id.movie_title)).getText().toString());
    }

    @Test
    public void menuOpensItsScreens_loginResultShowsMyListWhoseVideosCanBeRemoved() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.recycler_view_home_fragment);
        await(() -> row(list, "Ocean Waves") != null);
        // Each menu item is checked by the activity it starts for a result; Subscription opens the
        // Fire screen only once the manufacturer reads Amazon.
        assertEquals(SettingsActivity.class.getName(), choose(home, R.id.home_action_settings).intent.getComponent().getClassName());
        assertEquals(GooglePlayBillingActivity.class.getName(), choose(home, R.id.home_action_subscription).intent.getComponent().getClassName());
        ShadowBuild.setManufacturer("Amazon");
        assertEquals(FireBillingActivity.class.getName(), choose(home, R.id.home_action_subscription).intent.getComponent().getClassName());
        ShadowActivity.IntentForResult login = choose(home, R.id.home_action_login);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Pausing and stopping Home matches the login screen covering it; the result is delivered
        // while it is stopped, and Home then restarts.
        controller.pause().stop();

        // The user signs in (as LoginActivity would leave it) and the login screen answers OK.
        JsonObject account = new JsonObject();
        // Device 7 is linked to account id 3, and ID_USER is stored as "3"; the OK result then
        // makes Home reload with the My List row.
        account.addProperty("id", 3);
        account.addProperty("email", "mia@example.com");
        backend.<String, JsonObject>table("accounts").put("mia@example.com", account);
        JsonObject device = new JsonObject();
        device.addProperty("account", "mia@example.com");
        backend.<Long, JsonObject>table("devices").put(DEVICE, device);
        new PrefManager(RuntimeEnvironment.getApplication()).setString("ID_USER", "3");
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
        controller.restart().resume();

        await(() -> row(list, "My List") != null);
        RecyclerView myList = row(list, "My List").findViewById(R.id.home_genre_posters);
        // The account's favourites give three posters; removing the first leaves 205 and 301
        // stored in the backend.
        assertEquals(3, myList.getAdapter().getItemCount());
        myList.getChildAt(0).findViewById(R.id.home_poster_remove).performClick();
        await(() -> ((RecyclerView) row(list, "My List").findViewById(R.id.home_genre_posters)).getAdapter().getItemCount() == 2);
        assertEquals(List.of(205, 301), backend.table("favorites").get("mia@example.com"));
        // Posters of other rows cannot be removed.
        View forest = ((RecyclerView) row(list, "Forest Walks").findViewById(R.id.home_genre_posters)).getChildAt(0);
        assertEquals(View.GONE, forest.findViewById(R.id.home_poster_remove).getVisibility());
    }

    @Test
    public void subscribersGetTheRateUsRowInsteadOfAds_afterRatingItStaysAwayForAWeek() {
        // SUBSCRIBED as "TRUE" is the format PrefService reads for a subscriber; it removes the
        // Advertisement row and adds the rate row.
        new PrefManager(RuntimeEnvironment.getApplication()).setString("SUBSCRIBED", "TRUE");
        HomeActivity home = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        RecyclerView list = home.findViewById(R.id.recycler_view_home_fragment);
        assertFalse(shows(list, "Advertisement"));
        home.findViewById(R.id.home_rate_button).performClick();
        // The rate button opens the app's Play Store page through a market: URI, then removes its
        // row.
        assertEquals("market://details?id=xyz.fenveza.relaxation", shadowOf(home).getNextStartedActivity().getDataString());
        await(() -> home.findViewById(R.id.home_rate_button) == null);

        // A new Home opened within the week still has no rate row, so the rating is remembered
        // beyond the first screen.
        HomeActivity later = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        assertNull(later.findViewById(R.id.home_rate_button));
    }

    private HomeActivity open(Intent intent) {
        return open(intent, true);
    }

    private HomeActivity open(Intent intent, boolean waitForRows) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_view_home_fragment);
        // The Ocean Waves row is the sign that the playlists have loaded.
        if (waitForRows) await(() -> row(list, "Ocean Waves") != null);
        return home;
    }

    private static ShadowActivity.IntentForResult choose(HomeActivity home, int item) {
        // clickMenuItem runs the options item handler; each item tested starts its screen for a
        // result.
        shadowOf(home).clickMenuItem(item);
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /** The shown row of the playlist with this title, or null. */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.home_genre_title);
            // Rows without a genre title, such as the header, are skipped; contentEquals compares
            // the shown text as a CharSequence.
            if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** Whether a row of the list shows this text. */
    private static boolean shows(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only rows that are themselves a TextView are checked, such as the header and the
            // advertisement row.
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return true;
        }
        return false;
    }

    /** Waits for the condition, letting the screens lay out their lists meanwhile. */
    private static void await(java.util.function.BooleanSupplier condition) {
        Await.until(() -> {
            // Advancing the clock 20 ms on each pass lets posted layouts and delayed tasks run
            // between checks, while Await.until still limits the wait to 15 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }
}
