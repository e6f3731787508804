/*
 * Hosts HomeFragment in home_container under the tag "home", adding it only on a fresh start so
 * that a recreated activity keeps the restored fragment. The toolbar menu's titles are translated,
 * and each item starts a screen for a result with its own request code. Any RESULT_OK makes the
 * fragment refresh, whichever screen it came from. The subscription item chooses the Fire or
 * Google Play billing screen by MyApplication.isFire.
 */
package xyz.fenveza.relaxation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import xyz.fenveza.relaxation.MyApplication;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.Utils.LocaleManager;
import xyz.fenveza.relaxation.purchase.FireBillingActivity;
import xyz.fenveza.relaxation.purchase.GooglePlayBillingActivity;
import xyz.fenveza.relaxation.ui.fragments.HomeFragment;
import xyz.fenveza.relaxation.ui.presenters.LangPresenter;

/**
 * The home screen: hosts HomeFragment, which reads the notification extras of this activity's
 * launch intent. Its menu opens the settings, the login and the subscription screen; when one of
 * them ends with RESULT_OK the home is refreshed.
 */
public class HomeActivity extends AppCompatActivity {

    private static final String TAG_HOME = "home";
    private static final int RQ_SETTINGS = 1;
    private static final int RQ_LOGIN = 2;
    private static final int RQ_SUBSCRIPTION = 3;

    private final Lazy<LangPresenter> presenterLang = KoinJavaComponent.inject(LangPresenter.class);

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from LocaleManager before any layout is inflated,
        // so resources resolve in that language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.home_toolbar);
        setSupportActionBar(toolbar);
        // After recreation the fragment manager restores the fragment itself; adding again would
        // put a second one under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_container, new HomeFragment(), TAG_HOME)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The menu's resource titles serve as the keys of the translation lookup.
            item.setTitle(presenterLang.getValue().getStringLang(item.getTitle().toString()));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.home_action_settings) {
            startActivityForResult(new Intent(this, SettingsActivity.class), RQ_SETTINGS);
            return true;
        } else if (id == R.id.home_action_login) {
            startActivityForResult(new Intent(this, LoginActivity.class), RQ_LOGIN);
            return true;
        } else if (id == R.id.home_action_subscription) {
            Class<?> screen = MyApplication.isFire() ? FireBillingActivity.class : GooglePlayBillingActivity.class;
            startActivityForResult(new Intent(this, screen), RQ_SUBSCRIPTION);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked: any screen ending with OK refreshes the home, and a
        // cancelled one leaves it alone.
        if (resultCode == RESULT_OK) {
            HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_HOME);
            // findFragmentByTag gives null when no fragment has that tag, and then nothing is
            // refreshed.
            if (home != null) {
                home.needRefresh();
            }
        }
    }
}
