/*
 * Builds the support screen with a translated toolbar title and translated layout texts. Its write
 * button opens a chooser of e-mail apps addressed to the support address. Texts go through
 * LangPresenter both in setTexts and in getStringRes, but the address itself is read from
 * resources untranslated.
 */
package xyz.fenveza.relaxation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.HashSet;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.Utils.LocaleManager;
import xyz.fenveza.relaxation.Utils.Util;
import xyz.fenveza.relaxation.ui.presenters.LangPresenter;

/**
 * The contact-us screen: shows the support address and opens an e-mail to it.
 */
public class SupportActivity extends AppCompatActivity {

    /**
     * Resolved lazily from Koin; the first getValue happens in onCreate through getStringRes.
     */
    private Lazy<LangPresenter> presenterLang = KoinJavaComponent.inject(LangPresenter.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is set on the toolbar before the toolbar becomes the action bar.
        toolbar.setTitle(getStringRes(R.string.vcw_support_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTexts((ViewGroup) findViewById(android.R.id.content));

        findViewById(R.id.button_support_write).setOnClickListener(v -> {
            String address = getString(R.string.support_email);
            // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mail links.
            // EXTRA_EMAIL repeats the address for apps that read it from there.
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            // The chooser title is translated like the rest of the screen.
            startActivity(Intent.createChooser(email, getStringRes(R.string.vcw_support_write)));
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back here.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setTexts(ViewGroup viewGroup) {
        HashSet<TextView> textViews = new HashSet<>();
        Util.getTextViews(viewGroup, textViews);
        for (TextView textView : textViews) {
            String str = textView.getText().toString();
            // Views with no text keep it; only non-empty text is used as a lookup key.
            if (TextUtils.isEmpty(str))
                continue;
            textView.setText(presenterLang.getValue().getStringLang(str));
        }
    }

    private String getStringRes(@StringRes int stringId) {
        return presenterLang.getValue().getStringLang(getString(stringId));
    }
}
