/*
 * Settings screen that loads its rows from a layout, translates every label through the language
 * presenter, and ties each row to storage in PrefManager (string keys) or PrefService. onCreate
 * fills the view fields first, then translates the layout text, attaches listeners, and only then
 * loads stored values, so value changes made while loading pass through listeners already in
 * place. Dialogs for language, video quality and account deletion share state with their click
 * handlers through fields. A language change stores the choice, waits for two presenter results,
 * and relaunches this activity with a flag that a later back press turns into RESULT_OK. The
 * screen also measures and clears the cache directories and copies the signing-key hash to the
 * clipboard on a long press.
 */
package xyz.fenveza.relaxation.ui.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

import com.facebook.AccessToken;
import com.google.android.gms.common.util.ArrayUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import top.defaults.colorpicker.ColorPickerPopup;

import xyz.fenveza.relaxation.MyApplication;
import xyz.fenveza.relaxation.Provider.PrefManager;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.Utils.LocaleManager;
import xyz.fenveza.relaxation.Utils.Util;
import xyz.fenveza.relaxation.entity.relax_app_model.User;
import xyz.fenveza.relaxation.ui.presenters.LangPresenter;
import xyz.fenveza.relaxation.ui.presenters.SettingsPresenter;
import xyz.fenveza.relaxation.util.PrefService;

/**
 * Text shown here, dialog titles included, goes through getStringRes, so it follows the language
 * presenter and not only Android resources.
 */
public class SettingsActivity extends AppCompatActivity {

    private Switch switch_button_notification;
    private TextView text_view_version, tvVideoQualityResolution, textLang;
    private TextView text_view_cache_value, text_view_dialog_source_size_text;
    private RelativeLayout relative_layout_dialog_source_background_color_picker;
    private RelativeLayout relative_layout_dialog_source_text_color_picker;
    private ImageView image_view_dialog_source_plus, image_view_dialog_source_less;
    /**
     * Index into the language dialog's list. It is set when the dialog opens and on each tap, and
     * read by the Ok handler. It can be -1.
     */
    private int checkedItem = 0;
    /**
     * Label of the resolution picked in the quality dialog; the Ok handler copies it to
     * tvVideoQualityResolution.
     */
    private String text;
    private PrefManager prf;
    private Switch switch_button_subtitle, switch_button_autoPlay, switch_button_bgPlay;
    private LinearLayout linearLayout_contact_us, linear_layout_clea_cache,
            linear_layout_hash, linearLayout_policy_privacy, video_quality, linearLayout_delete_user;

    /**
     * Koin lookups are deferred: each Lazy resolves its instance on its first getValue() call.
     */
    private Lazy<SettingsPresenter> presenter = KoinJavaComponent.inject(SettingsPresenter.class);
    private Lazy<PrefService> prefService = KoinJavaComponent.inject(PrefService.class);
    private ProgressBar progressBar;
    private Lazy<LangPresenter> presenterLang = KoinJavaComponent.inject(LangPresenter.class);
    private RelativeLayout relative_layout_delete_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // PrefManager must exist before initView, which reads it for the delete-row visibility
        // check.
        prf = new PrefManager(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getStringRes(R.string.vcw_action_settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initView must run first, because every later step uses the fields it fills. setTexts
        // runs before setValues, so only layout text is translated, not the version or cache
        // values written afterwards.
        initView();
        setTexts(getWindow().getDecorView().findViewById(android.R.id.content));
        // Listeners are attached before setValues and setSubtitleView call setChecked, so those
        // calls may fire them and write the loaded values straight back.
        initAction();
        setValues();
        setSubtitleView();

        // A failure while measuring the cache leaves the label with its layout text.
        try {
            initializeCache();
        } catch (Exception e) {
        }
        textLang.setText(LocaleManager.getCurrentLang(this, presenterLang));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here makes resources load in the stored app language from the
        // first inflation onward.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }


    /**
     * Starts the deletion through the presenter and reacts to each emission of its LiveData while
     * this activity's lifecycle allows. The spinner is hidden again in both branches.
     */
    private void deleteUserObserve() {
        progressBar.setVisibility(View.VISIBLE);
        presenter.getValue().deleteUser().observe(this, res -> {
            // The result is compared as a boxed Boolean. Anything other than true shows the error
            // toast.
            if (res.equals(true)) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("isFromSettings", true);
                startActivity(intent);
            } else {
                Toasty.error(this, "Error", Toast.LENGTH_LONG).show();
            }
            progressBar.setVisibility(View.GONE);
        });
    }

    private void showDeleteUserDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getStringRes(R.string.vcw_delete_user_title));
        alertDialogBuilder.setMessage(getStringRes(R.string.vcw_delete_user_body));

        alertDialogBuilder.setNegativeButton(R.string.vcw_cancel, (dialog, which) -> {
            dialog.dismiss();
        });

        alertDialogBuilder.setPositiveButton("Delete", (dialog, which) -> {
            // Subscribed users get a second confirmation whose HTML warning includes their payment
            // platform. Everyone else goes straight to deletion.
            if (checkSUBSCRIBED()) {
                User user = MyApplication.getInstance().getUser_2();
                // This is empty when there is no user or no platform, so the slot in the warning
                // text fills with nothing.
                String id = user != null && user.getPlatformPay() != null ? user.getPlatformPay() : "";
                dialog.cancel();
                AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);
                alertDialogBuilder2.setTitle(getStringRes(R.string.vcw_delete_user_body));
                alertDialogBuilder2.setMessage(Html.fromHtml(getStringRes(R.string.vcw_delete_user_warning, id)));
                alertDialogBuilder2.setNegativeButton(R.string.vcw_cancel, (dialog2, which2) -> {
                    dialog2.dismiss();
                });

                alertDialogBuilder2.setPositiveButton("Yes, Delete", (dialog2, which2) -> {
                    deleteUserObserve();
                    dialog2.cancel();
                });
                AlertDialog alertDialog = alertDialogBuilder2.create();
                // Outside taps are ignored, so the dialog closes only through one of its buttons.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            } else {
                deleteUserObserve();
                dialog.cancel();
            }
        });


        AlertDialog alertDialog = alertDialogBuilder.create();
        // Outside taps are ignored here too, so an accidental tap cannot dismiss the delete
        // prompt.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public boolean isLoggedIn() {
        // True while the Facebook SDK holds a current access token.
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Instead of relaying out in place, the screen reapplies the stored locale and closes with
        // RESULT_OK and its launch intent, leaving the caller to react.
        LocaleManager.setLocale(this);
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(overrideConfiguration);
    }


    /**
     * Builds a single-choice list from getResolutions, with the stored resolution preselected when
     * it is offered.
     */
    private void showSelectVideoQualityDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getStringRes(R.string.vcw_preferred_video_quality));

        alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        // Ok only updates the label; the resolution itself is stored on tap by the list handler.
        alertDialogBuilder.setPositiveButton("Ok", (dialog, which) -> {
            tvVideoQualityResolution.setText(text);
            dialog.dismiss();
        });


        Pair<String[], Integer[]> resolutionPair = getResolutions();
        String[] res = resolutionPair.first;
        Integer[] intRes = resolutionPair.second;
        int selIndx = 0;

        try {
            // indexOf gives -1 when the stored resolution is not offered, for example 2160 after
            // getResolutions trimmed the list; the dialog then opens with nothing checked. On an
            // exception selIndx stays 0, so the first option appears checked.
            selIndx = ArrayUtils.toArrayList(intRes).indexOf(prefService.getValue().getCurrentResolution());
        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
        }
        // Ok without a pick keeps the label; an earlier dialog's pick is not reused.
        text = selIndx > -1 ? res[selIndx] : tvVideoQualityResolution.getText().toString();


        // Each tap stores the resolution immediately. Cancel therefore closes the dialog without
        // undoing a tapped choice, and only the label keeps its old text.
        alertDialogBuilder.setSingleChoiceItems(res, selIndx,
                (dialog, indexSelected) -> {
                    text = res[indexSelected];
                    prefService.getValue().storeCurrentResolution(intRes[indexSelected]);
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Lists language names from the presenter's map, with the current one checked. Ok stores the
     * matching key and restarts the screen.
     */
    private void showSelectLangDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getStringRes(R.string.vcw_change_language));

        alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        alertDialogBuilder.setPositiveButton("Ok", (dialog, which) -> {
            // Nothing is checked when the current language is not listed and none was picked.
            if (checkedItem < 0) return;
            // Keys are what storeAppLanguage saves, while checkedItem indexes the names from
            // values(). This relies on getMapLang() giving keys and values in matching order.
            String[] strings = presenterLang.getValue().getMapLang().keySet().toArray(new String[0]);
            LocaleManager.storeAppLanguage(this, strings[checkedItem]);
            // The restart waits until changeLang and then getLocalization emit, so the relaunched
            // screen is built after the new strings are loaded.
            presenterLang.getValue().changeLang().observe(this, (res) -> {
                presenterLang.getValue().getLocalization().observe(this, (res2) -> {
                    Log.e("Lang Repo", "res ->" + res + " change lang");
                    dialog.dismiss();

                    setResult(Activity.RESULT_OK);
                    // The extra survives because the same intent is relaunched. onBackPressed in
                    // the new instance reads it back as the result.
                    getIntent().putExtra(Intent.ACTION_ATTACH_DATA, Activity.RESULT_OK);

                    startActivity(getIntent());
                    finish();
                });
            });
        });

        // Display names for the dialog, in the map's iteration order.
        String[] languageNames = presenterLang.getValue().getMapLang().values().toArray(new String[0]);

        // This is -1 when the current language is not among the values, and the dialog then opens
        // with nothing checked; Ok then changes nothing.
        checkedItem = Arrays.asList(languageNames).indexOf(LocaleManager.getCurrentLang(this, presenterLang));
        alertDialogBuilder.setSingleChoiceItems(languageNames, checkedItem,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // This only records the tap; nothing is stored until Ok.
                        checkedItem = which;
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void initAction() {
        findViewById(R.id.linear_layout_item_language).setOnClickListener(view -> showSelectLangDialog());

        video_quality.setOnClickListener(view -> showSelectVideoQualityDialog());

        linearLayout_delete_user.setOnClickListener(view -> showDeleteUserDialog());


        // After deletion the size is measured again, so the label shows what is left. Any error
        // leaves the old label.
        linear_layout_clea_cache.setOnClickListener(v -> {
            try {
                deleteCache(getApplicationContext());
                initializeCache();
            } catch (Exception ignored) {
            }
        });
        switch_button_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Stored as the lowercase strings "true" and "false", unlike the uppercase
                // subtitle flag.
                if (isChecked)
                    prf.setString("notifications", "true");
                else
                    prf.setString("notifications", "false");
            }
        });

        image_view_dialog_source_plus.setOnClickListener(view -> {
            // Size moves by 1 sp per tap within 4 to 48. At 48 a plus tap does nothing; at 5 a
            // minus tap gives 4, and the next minus tap is ignored.
            if (prf.getInt("subtitle_text_size") < 48) {

                prf.setInt("subtitle_text_size", prf.getInt("subtitle_text_size") + 1);
                setSubtitleView();
            }
        });
        image_view_dialog_source_less.setOnClickListener(view -> {
            if (prf.getInt("subtitle_text_size") > 4) {
                prf.setInt("subtitle_text_size", prf.getInt("subtitle_text_size") - 1);
                setSubtitleView();
            }
        });
        relative_layout_dialog_source_text_color_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {

                // The popup always starts at red, not the saved color. A pick is saved and the
                // preview row recolored at once.
                new ColorPickerPopup.Builder(getApplicationContext())
                        .initialColor(Color.RED)
                        .enableBrightness(true)
                        .enableAlpha(true)
                        .okTitle("Choose")
                        .cancelTitle("Cancel")
                        .showIndicator(true)
                        .showValue(true)
                        .build()
                        .show(v, new ColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int color) {
                                v.setBackgroundColor(color);
                                // setSubtitleView then repaints both pickers and the size label
                                // from the stored values.
                                prf.setInt("subtitle_text_color", color);
                                setSubtitleView();
                            }
                        });

            }
        });
        relative_layout_dialog_source_background_color_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {

                new ColorPickerPopup.Builder(getApplicationContext())
                        .initialColor(Color.RED)
                        .enableBrightness(true)
                        .enableAlpha(true)
                        .okTitle("Choose")
                        .cancelTitle("Cancel")
                        .showIndicator(true)
                        .showValue(true)
                        .build()
                        .show(v, new ColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int color) {
                                v.setBackgroundColor(color);
                                // Same flow as the text color, stored under its own key.
                                prf.setInt("subtitle_background_color", color);
                                setSubtitleView();
                            }
                        });

            }
        });
        switch_button_subtitle.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                // Uppercase "TRUE" and "FALSE" are what setSubtitleView compares against.
                prf.setString("subtitle_enabled", "TRUE");
            } else {
                prf.setString("subtitle_enabled", "FALSE");
            }

        });
        switch_button_autoPlay.setOnCheckedChangeListener((compoundButton, b) -> {
            // Autoplay and background play are stored through PrefService, not through the
            // PrefManager keys used above.
            prefService.getValue().storeAutoPlayable(b);
        });

        switch_button_bgPlay.setOnCheckedChangeListener((compoundButton, b) -> {
            prefService.getValue().storeBgPlayable(b);
        });

        linearLayout_policy_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PolicyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.exit, R.anim.enter);

            }
        });

        linearLayout_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, SupportActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });


        linear_layout_hash.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                printHashKey(getApplicationContext());
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Computes a SHA digest of each signing certificate the package reports and Base64-encodes it;
     * flag 0 is Base64.DEFAULT, whose output ends with a newline. Each hash is logged, copied to
     * the clipboard and toasted, so with several signatures only the last one stays on the
     * clipboard.
     */
    public void printHashKey(Context pContext) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.i("HASKEY", "printHashKey() Hash Key: " + hashKey);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("haskey", hashKey);
                clipboard.setPrimaryClip(clip);
                Toasty.info(getApplicationContext(),"haskey has been copied", Toast.LENGTH_SHORT).show();
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e("HASKEY", "printHashKey()", e);
        } catch (Exception e) {
            // Any failure, including a missing package, is only logged.
            Log.e("HASKEY", "printHashKey()", e);
        }
    }

    /**
     * Binds every view field; it must run before any other setup method. It also sets the
     * visibility of the language and delete-user rows.
     */
    private void initView() {
        textLang = findViewById(R.id.text_lang);
        linearLayout_delete_user = findViewById(R.id.linearLayout_delete_user);
        progressBar = findViewById(R.id.progressBar);
        relative_layout_delete_user = findViewById(R.id.relative_layout_delete_user);
        tvVideoQualityResolution = findViewById(R.id.tvVideoQualityResolution);
        video_quality = findViewById(R.id.video_quality);
        text_view_dialog_source_size_text = findViewById(R.id.text_view_dialog_source_size_text);
        relative_layout_dialog_source_text_color_picker = findViewById(R.id.relative_layout_dialog_source_text_color_picker);
        relative_layout_dialog_source_background_color_picker = findViewById(R.id.relative_layout_dialog_source_background_color_picker);
        linear_layout_clea_cache = findViewById(R.id.linear_layout_clea_cache);
        text_view_cache_value = findViewById(R.id.text_view_cache_value);
        switch_button_notification = findViewById(R.id.switch_button_notification);
        switch_button_subtitle = findViewById(R.id.switch_button_subtitle);
        switch_button_autoPlay = findViewById(R.id.switch_button_auto_play);
        switch_button_bgPlay = findViewById(R.id.switch_button_bg_play);
        text_view_version = findViewById(R.id.text_view_version);
        linearLayout_policy_privacy = findViewById(R.id.linearLayout_policy_privacy);
        linearLayout_contact_us = findViewById(R.id.linearLayout_contact_us);
        linear_layout_hash = findViewById(R.id.linear_layout_hash);
        image_view_dialog_source_plus = findViewById(R.id.image_view_dialog_source_plus);
        image_view_dialog_source_less = findViewById(R.id.image_view_dialog_source_less);

        findViewById(R.id.linear_layout_item_language).setVisibility(View.VISIBLE);

        ((View) findViewById(R.id.text_auto_play).getParent()).setOnClickListener(view -> {
            // This shows a notice only for users without the SUBSCRIBED flag; setValues keeps the
            // switch inside disabled for them.
            if (!prf.getString("SUBSCRIBED").equals("TRUE")) {
                Toasty.info(this, getStringRes(R.string.vcw_only_subscribed_users)).show();
            }
        });
        ((View) findViewById(R.id.text_bg_play).getParent()).setOnClickListener(view -> {
            if (!prf.getString("SUBSCRIBED").equals("TRUE")) {
                Toasty.info(this, getStringRes(R.string.vcw_only_subscribed_users)).show();
            }
        });
        // The delete row appears when a Facebook token exists or when the app's own LOGGED flag is
        // "TRUE".
        if (!isLoggedIn() && !prf.getString("LOGGED").equals("TRUE")) {
            relative_layout_delete_user.setVisibility(View.GONE);
        } else {
            relative_layout_delete_user.setVisibility(View.VISIBLE);
        }
    }

    public boolean checkSUBSCRIBED() {
        // Counts as subscribed if PrefService says so or the cached user has paid equal to 1. A
        // null user counts as unpaid.
        return prefService.getValue().isSubscribed() || (MyApplication.getInstance().getUser_2() != null && MyApplication.getInstance().getUser_2().getPaid() == 1);
    }

    @Override
    public void onBackPressed() {
        // 0 equals RESULT_CANCELED. After a language restart the extra holds RESULT_OK, so the
        // caller learns that the language changed.
        setResult(getIntent().getIntExtra(Intent.ACTION_ATTACH_DATA, 0));
        super.onBackPressed();
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calls the superclass directly, so the up arrow skips the setResult that this
                // class's onBackPressed performs.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Clears the internal cache and then the external one. Errors are swallowed, so callers never
     * see a failure.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
            deleteDir(context.getExternalCacheDir());
        } catch (Exception e) {
        }
    }

    public static boolean deleteDir(File dir) {


        // Works depth-first: children are deleted before their directory. The first child that
        // fails stops the walk with false and leaves the remaining entries in place.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;

                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            // A null path, or one that is neither a file nor a directory, counts as a failure.
            return false;
        }
    }

    private void initializeCache() {
        long size = 0;
        // The internal and external cache directories are summed into one label.
        size += getDirSize(getCacheDir());
        size += getDirSize(getExternalCacheDir());
        text_view_cache_value.setText(getStringRes(R.string.vcw_label_cache, readableFileSize(size)));
    }

    public long getDirSize(File dir) {

        long size = 0;
        // A missing directory, or one that can't be listed, counts as empty.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return 0;
        for (File file : files) {
            if (file != null && file.isDirectory()) {
                // Recursion adds the files in nested directories. Entries that are neither files
                // nor directories add nothing.
                size += getDirSize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    public static String readableFileSize(long size) {
        // Zero or negative sizes read "0 Bytes" and skip the logarithm, which is undefined at 0.
        if (size <= 0) return "0 Bytes";
        String[] units = new String[]{"Bytes", "kB", "MB", "GB", "TB"};
        // digitGroups is the largest power of 1024 not above size. For 1536,
        // log10(1536)/log10(1024) ≈ 1.06 gives 1 and "1.5 kB"; for 1023 it gives 0 and "1,023
        // Bytes".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    private void setValues() {

        // Any stored value other than the string "false" shows notifications as on.
        switch_button_notification.setChecked(!prf.getString("notifications").equals("false"));

        switch_button_bgPlay.setChecked(prefService.getValue().isBgPlayable());


        try {
            // The version label comes straight from the package info and is set after setTexts
            // ran, so it is not translated.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            text_view_version.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        switch_button_autoPlay
                .setChecked(prf.getBooleanFalse("pref_auto_play"));
        // Both playback switches are enabled only when the SUBSCRIBED flag is "TRUE".
        switch_button_autoPlay.setEnabled(prf.getString("SUBSCRIBED").equals("TRUE"));
        switch_button_bgPlay.setEnabled(prf.getString("SUBSCRIBED").equals("TRUE"));

        //set RESOLUTION TEXTVIEW TITLE
        Pair<String[], Integer[]> resolutionPair = getResolutions();
        String[] res = resolutionPair.first;

        try {
            int indxResolution = ArrayUtils.toArrayList(resolutionPair.second)
                    .indexOf(prefService.getValue().getCurrentResolution());
            // If the stored resolution is not offered, the label keeps its layout text. On an
            // exception it falls back to the first option.
            if (indxResolution > -1) {
                tvVideoQualityResolution.setText(res[indxResolution]);
            }
        } catch (Exception e) {
            tvVideoQualityResolution.setText(res[0]);
        }
    }


    private Pair<String[], Integer[]> getResolutions() {
        // Labels are paired by index with 720, 1080 and 2160, so the array must list them in that
        // order.
        String[] res = getResources().getStringArray(R.array.arr_resolution);
        Integer[] intRes = new Integer[]{720, 1080, 2160};
        // Devices reporting a maximum under 1440 lose the last pair, leaving 720 and 1080.
        // Otherwise all three pairs are returned.
        if (prefService.getValue().getMaxResolution() < 1440) {
            return new Pair<>(Arrays.copyOfRange(res, 0, res.length - 1),
                    Arrays.copyOfRange(intRes, 0, intRes.length - 1));
        } else if (prefService.getValue().isUhd())
            return new Pair<>(res, intRes);
        else
            return new Pair<>(Arrays.copyOfRange(res, 0, res.length),
                    Arrays.copyOfRange(intRes, 0, intRes.length));


    }


    /**
     * Reads the subtitle preferences and redraws the preview. It runs at start and after each
     * change.
     */
    public void setSubtitleView() {
        // A stored 0 is read as unset, so text falls back to white and the background to black.
        int color = prf.getInt("subtitle_text_color") != 0 ? prf.getInt("subtitle_text_color") : Color.WHITE;
        int background = prf.getInt("subtitle_background_color") != 0 ? prf.getInt("subtitle_background_color") : Color.BLACK;
        int size;
        // An unset size is saved as 10, so the plus and minus buttons start from a real value.
        if (prf.getInt("subtitle_text_size") != 0) {
            size = prf.getInt("subtitle_text_size");
        } else {
            prf.setInt("subtitle_text_size", 10);
            size = 10;
        }

        // Setting the switch may fire its listener, which stores the same value back.
        if (prf.getString("subtitle_enabled").equals("TRUE")) {
            switch_button_subtitle.setChecked(true);

        } else {
            switch_button_subtitle.setChecked(false);
        }
        relative_layout_dialog_source_background_color_picker.setBackgroundColor(background);
        relative_layout_dialog_source_text_color_picker.setBackgroundColor(color);
        text_view_dialog_source_size_text.setText(size + " sp");
    }


    private void setTexts(ViewGroup viewGroup) {

        // Collected in a set, so each TextView is translated once.
        HashSet<TextView> textViews = new HashSet<>();

        Util.getTextViews(viewGroup, textViews);

        for (TextView textView : textViews) {
            String str = textView.getText().toString();
            // Empty labels are skipped because there is nothing to look up.
            if (TextUtils.isEmpty(str))
                continue;

            Log.e("TRANS Text START", str);

            // The displayed text is the lookup key. The result is parsed as HTML, so translations
            // may carry markup, and any spans from the layout text are replaced.
            str = presenterLang.getValue().getStringLang(str);

            textView.setText(HtmlCompat.fromHtml(str, 0));

            Log.e("TRANS Text FIN", textView.getText().toString());

        }
    }

    private String getStringRes(@StringRes int stringId) {
        // The resource text serves as the key for the presenter's translated string.
        return presenterLang.getValue().getStringLang(getString(stringId));
    }

    public String getStringRes(@StringRes int stringId, Object... objs) {
        // The placeholders {s} and {d} become %s and %d before formatting. For example, the
        // template "Paid on {s}" with the argument "X" gives "Paid on X".
        return String.format(presenterLang.getValue().getStringLang(getString(stringId))
                .replace("{s}", "%s").replace("{d}", "%d"), objs);
    }


}
