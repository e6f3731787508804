/*
 * Shows the intro layout with its texts passed through LangPresenter. On the start button it opens
 * HomeActivity and closes itself.
 */
package xyz.fenveza.relaxation.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashSet;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.Utils.Util;
import xyz.fenveza.relaxation.ui.presenters.LangPresenter;

/**
 * The first-run screen, shown once after the splash; its button goes on to the home screen.
 */
public class IntroActivity extends AppCompatActivity {
    /**
     * Resolved from Koin on the first getValue(), which setTexts makes during onCreate.
     */
    private final Lazy<LangPresenter> langPresenter = KoinJavaComponent.inject(LangPresenter.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // Translates before the user sees the screen, working from android.R.id.content, the root
        // that holds the inflated layout.
        setTexts((ViewGroup) findViewById(android.R.id.content));
        findViewById(R.id.button_intro_start).setOnClickListener(v -> {
            startActivity(new Intent(IntroActivity.this, HomeActivity.class));
            overridePendingTransition(R.anim.exit, R.anim.enter);
            // Finishing removes the intro from the back stack, so Back on the home screen does not
            // return here.
            finish();
        });
    }

    private void setTexts(ViewGroup viewGroup) {
        HashSet<TextView> tvs = new HashSet<>();
        Util.getTextViews(viewGroup, tvs);
        for (TextView tv : tvs) {
            // Views with empty text are skipped, so only layout texts are looked up.
            if (!TextUtils.isEmpty(tv.getText())) {
                tv.setText(langPresenter.getValue().getStringLang(tv.getText().toString()));
            }
        }
    }
}
