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
import android.widget.ListView;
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

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String text(SettingsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void switchesKeepTheirValuesAndAutoPlayReadsBack() {
        prf.setString("SUBSCRIBED", "TRUE");
        SettingsActivity a = open();
        Switch notification = a.findViewById(R.id.switch_button_notification);
        assertTrue(notification.isChecked());
        notification.performClick();
        ((Switch) a.findViewById(R.id.switch_button_subtitle)).performClick();
        ((Switch) a.findViewById(R.id.switch_button_auto_play)).performClick();
        ((Switch) a.findViewById(R.id.switch_button_bg_play)).performClick();
        assertEquals("false", prf.getString("notifications"));
        assertEquals("TRUE", prf.getString("subtitle_enabled"));
        assertTrue(new PrefService(app).isBgPlayable());

        SettingsActivity again = open();
        assertFalse(((Switch) again.findViewById(R.id.switch_button_notification)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switch_button_subtitle)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switch_button_auto_play)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switch_button_bg_play)).isChecked());
    }

    @Test
    public void playbackRowsAreForSubscribersOnly() {
        SettingsActivity a = open();
        assertFalse(a.findViewById(R.id.switch_button_auto_play).isEnabled());
        assertFalse(a.findViewById(R.id.switch_button_bg_play).isEnabled());
        ((View) a.findViewById(R.id.text_bg_play).getParent()).performClick();
        assertEquals(a.getString(R.string.vcw_only_subscribed_users), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subtitleSizeStaysBetween4And48() {
        SettingsActivity a = open();
        assertEquals("10 sp", text(a, R.id.text_view_dialog_source_size_text));
        a.findViewById(R.id.image_view_dialog_source_plus).performClick();
        assertEquals("11 sp", text(a, R.id.text_view_dialog_source_size_text));
        prf.setInt("subtitle_text_size", 48);
        a.findViewById(R.id.image_view_dialog_source_plus).performClick();
        assertEquals(48, prf.getInt("subtitle_text_size"));
        prf.setInt("subtitle_text_size", 4);
        a.findViewById(R.id.image_view_dialog_source_less).performClick();
        assertEquals(4, prf.getInt("subtitle_text_size"));
    }

    @Test
    public void pickedColoursAreStoredAndShown() {
        SettingsActivity a = open();
        int[] rows = {R.id.relative_layout_dialog_source_text_color_picker, R.id.relative_layout_dialog_source_background_color_picker};
        for (int row : rows) {
            a.findViewById(row).performClick();
            List<View> popup = new ArrayList<>();
            latestWindowViews(null, popup);
            ((SeekBar) popup.stream().filter(v -> v instanceof SeekBar).findFirst().get()).setProgress(240);
            popup.stream().filter(v -> v instanceof Button && ((Button) v).getText().toString().equals("Choose"))
                    .findFirst().get().performClick();
            assertEquals(Color.BLUE, ((ColorDrawable) a.findViewById(row).getBackground()).getColor());
        }
        assertEquals(Color.BLUE, prf.getInt("subtitle_text_color"));
        assertEquals(Color.BLUE, prf.getInt("subtitle_background_color"));
    }

    /** The views of the window opened last (the colour popup), in tree order. */
    private static void latestWindowViews(View view, List<View> out) {
        if (view == null) {
            String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
            view = WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
        }
        out.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            latestWindowViews(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void qualityListHasUhdOnlyWithMaxResolution() {
        SettingsActivity a = open();
        a.findViewById(R.id.video_quality).performClick();
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        ShadowDialog.getLatestDialog().dismiss();

        User user = new User();
        user.setMaxResolution(2160);
        User.storeUser(prf, user);
        a = open();
        a.findViewById(R.id.video_quality).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(3, list.getCount());
        list.performItemClick(null, 2, 2);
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
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{signature};
        SettingsActivity a = open();
        a.findViewById(R.id.linear_layout_hash).performLongClick();
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Base64.encodeToString(md.digest(), 0), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
