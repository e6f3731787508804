/*
 * Robolectric tests that open SettingsActivity, drive its switches, buttons, colour popup and
 * quality dialog by clicks, and check the preferences it writes and what a newly opened instance
 * shows. Each test gets a fresh PrefManager on the Robolectric application. The tests use it to
 * seed preferences before open() and to read them back after clicks. A test that changes a
 * preference calls open() again, because each call builds a new activity.
 */
package xyz.fenveza.relaxation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import xyz.fenveza.relaxation.Provider.PrefManager;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.entity.relax_app_model.User;
import xyz.fenveza.relaxation.ui.activities.SettingsActivity;
import xyz.fenveza.relaxation.util.PrefService;

/** The Settings controls that keep their values on the device. */
@RunWith(RobolectricTestRunner.class)
public class SettingsControlsTest {

    private Application app;
    private PrefManager prf;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        prf = new PrefManager(app);
    }

    private static SettingsActivity open() {
        // setup() runs create, start, resume and visible, so the views hold their initial values
        // when this returns; each call gives a new instance.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String text(SettingsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Switch sw(SettingsActivity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void switchesKeepTheirValuesAndPlaybackIsForSubscribers() {
        SettingsActivity a = open();
        // Without a subscription the playback switches are disabled, and a click on the row around
        // the background-play label shows the subscribers-only toast.
        assertFalse(sw(a, R.id.switch_button_auto_play).isEnabled());
        assertFalse(sw(a, R.id.switch_button_bg_play).isEnabled());
        ((View) a.findViewById(R.id.text_bg_play).getParent()).performClick();
        assertEquals(a.getString(R.string.vcw_only_subscribed_users), ShadowToast.getTextOfLatestToast());

        prf.setString("SUBSCRIBED", "TRUE");
        a = open();
        assertTrue(sw(a, R.id.switch_button_notification).isChecked());
        int[] ids = {R.id.switch_button_notification, R.id.switch_button_subtitle, R.id.switch_button_auto_play, R.id.switch_button_bg_play};
        // One click toggles each switch: notifications go from on to off, and the other three from
        // off to on.
        for (int id : ids) sw(a, id).performClick();
        // The values are kept in different forms: "false" for notifications and "TRUE" for
        // subtitles, while background play is read back through PrefService.
        assertEquals("false", prf.getString("notifications"));
        assertEquals("TRUE", prf.getString("subtitle_enabled"));
        assertTrue(new PrefService(app).isBgPlayable());
        a = open();
        assertFalse(sw(a, R.id.switch_button_notification).isChecked());
        for (int i = 1; i < ids.length; i++) assertTrue(sw(a, ids[i]).isChecked());
    }

    @Test
    public void subtitleSizeStaysBetween4And48() {
        SettingsActivity a = open();
        assertEquals("10 sp", text(a, R.id.text_view_dialog_source_size_text));
        a.findViewById(R.id.image_view_dialog_source_plus).performClick();
        assertEquals("11 sp", text(a, R.id.text_view_dialog_source_size_text));
        // These steps change the stored size under the open activity, so they pass only if each
        // click reads the size from preferences: at 48 plus leaves 48, and at 4 minus leaves 4.
        prf.setInt("subtitle_text_size", 48);
        a.findViewById(R.id.image_view_dialog_source_plus).performClick();
        assertEquals(48, prf.getInt("subtitle_text_size"));
        prf.setInt("subtitle_text_size", 4);
        a.findViewById(R.id.image_view_dialog_source_less).performClick();
        assertEquals(4, prf.getInt("subtitle_text_size"));
    }

    @Test
    public void pickedColourIsStoredAndShown() {
        SettingsActivity a = open();
        // The picker opens as a popup window, not a dialog, so its views are found by walking the
        // newest window root.
        a.findViewById(R.id.relative_layout_dialog_source_text_color_picker).performClick();
        List<View> popup = new ArrayList<>();
        latestWindowViews(null, popup);
        ((SeekBar) popup.stream().filter(v -> v instanceof SeekBar).findFirst().get()).setProgress(240);
        // The confirm button carries the title "Choose"; its click dismisses the popup and hands
        // the colour to the activity's observer.
        popup.stream().filter(v -> v instanceof Button && ((Button) v).getText().toString().equals("Choose"))
                .findFirst().get().performClick();
        assertEquals(Color.BLUE, prf.getInt("subtitle_text_color"));
        View shown = a.findViewById(R.id.relative_layout_dialog_source_text_color_picker);
        assertEquals(Color.BLUE, ((ColorDrawable) shown.getBackground()).getColor());
    }

    /** The views of the window opened last (the colour popup), in tree order. */
    private static void latestWindowViews(View view, List<View> out) {
        if (view == null) {
            String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
            view = WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
        }
        out.add(view);
        // Depth-first, each view before its children, so the views come out in the order they were
        // added to their parents.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            latestWindowViews(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static AlertDialog qualityDialog(SettingsActivity a) {
        a.findViewById(R.id.video_quality).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void qualityListHasUhdOnlyWithMaxResolution() {
        // Without a stored user the list has two entries; a stored user with max resolution 2160
        // adds a third at index 2.
        assertEquals(2, qualityDialog(open()).getListView().getCount());
        User user = new User();
        user.setMaxResolution(2160);
        User.storeUser(prf, user);
        SettingsActivity a = open();
        AlertDialog dialog = qualityDialog(a);
        assertEquals(3, dialog.getListView().getCount());
        // Position 2 is picked as a tap would pick it, and the positive button confirms; idling
        // the main looper then runs any work posted to it before the checks.
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2160, new PrefService(app).getCurrentResolution());
        assertEquals(a.getResources().getStringArray(R.array.arr_resolution)[2], text(a, R.id.tvVideoQualityResolution));
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        File file = new File(app.getCacheDir(), "video.part");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        SettingsActivity a = open();
        assertEquals(a.getString(R.string.vcw_label_cache, "2 kB"), text(a, R.id.text_view_cache_value));
        a.findViewById(R.id.linear_layout_clea_cache).performClick();
        assertFalse(file.exists());
        assertEquals(a.getString(R.string.vcw_label_cache, "0 Bytes"), text(a, R.id.text_view_cache_value));
    }

    @Test
    public void longPressOnHashRowCopiesTheSigningKeyHash() throws Exception {
        Signature signature = new Signature("0a1b2c3d4e5f");
        // A fixed signature is set on the app's package info before open(), so the activity hashes
        // this one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{signature};
        SettingsActivity a = open();
        a.findViewById(R.id.linear_layout_hash).performLongClick();
        // The expected clipboard text is the SHA-1 digest ("SHA" in the JDK) of the signature
        // bytes, in Base64 with flag 0 (DEFAULT), which ends in a newline.
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Base64.encodeToString(md.digest(), 0), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
