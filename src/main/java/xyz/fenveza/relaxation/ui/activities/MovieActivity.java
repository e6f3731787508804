/*
 * Shows one video. The Poster parcelable from the intent fills the title and duration at once.
 * VideoPresenter's details for the intent's id then replace them and add the description and the
 * locked notice. The progress bar stays until the details request answers, whatever the outcome.
 * On failure the status text shows the translated error and the poster's title stays.
 */
package xyz.fenveza.relaxation.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.Utils.LocaleManager;
import xyz.fenveza.relaxation.api.model.Status;
import xyz.fenveza.relaxation.api.model.VideoInfo;
import xyz.fenveza.relaxation.entity.Poster;
import xyz.fenveza.relaxation.ui.presenters.LangPresenter;
import xyz.fenveza.relaxation.ui.presenters.VideoPresenter;

/**
 * The movie screen: the video it was opened with (its poster at once, then the details the backend
 * gives for the "video_details_for_request" id).
 */
public class MovieActivity extends AppCompatActivity {

    private final Lazy<VideoPresenter> presenterVideo = KoinJavaComponent.inject(VideoPresenter.class);
    private final Lazy<LangPresenter> presenterLang = KoinJavaComponent.inject(LangPresenter.class);

    private Toolbar toolbar;
    private TextView textTitle;
    private TextView textDuration;
    private TextView textDescription;
    private TextView textStatus;
    private ProgressBar progressBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        toolbar = findViewById(R.id.movie_toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        textTitle = findViewById(R.id.movie_title);
        textDuration = findViewById(R.id.movie_duration);
        textDescription = findViewById(R.id.movie_description);
        textStatus = findViewById(R.id.movie_status);
        progressBar = findViewById(R.id.movie_progress);

        Poster poster = getIntent().getParcelableExtra("poster");
        if (poster != null) {
            // Without a poster, the title and duration stay empty until the details arrive.
            showTitle(poster.getTitle(), poster.getDuration());
        }
        // The id is read as a boxed Integer and unboxed into the long that getVideoInfo takes.
        Integer videoId = (Integer) getIntent().getSerializableExtra("video_details_for_request");
        presenterVideo.getValue().getVideoInfo(videoId).observe(this, resources -> {
            progressBar.setVisibility(View.GONE);
            // A success status without data is treated as an error too.
            if (resources.getError() == Status.SUCCESS && resources.getData() != null) {
                showDetails(resources.getData().getVideo());
            } else {
                textStatus.setText(getStringRes(R.string.vcw_movie_error));
            }
        });
    }

    /**
     * Called twice: once for the poster and again for the details, whose values overwrite the
     * poster's, the activity title included.
     */
    private void showTitle(String title, int duration) {
        setTitle(title);
        textTitle.setText(title);
        // formatElapsedTime takes seconds: 125 gives "02:05" and 3725 gives "1:02:05".
        textDuration.setText(DateUtils.formatElapsedTime(duration));
    }

    private void showDetails(VideoInfo.Video video) {
        showTitle(video.getName(), video.getDuration());
        textDescription.setText(video.getDescription());
        // Only a locked value of 1 shows the locked text; any other value sets the status text to
        // empty.
        textStatus.setText(video.getLocked() == 1 ? getStringRes(R.string.vcw_movie_locked) : "");
    }

    private String getStringRes(int id) {
        // The resource text is translated through LangPresenter before it is shown.
        return presenterLang.getValue().getStringLang(getString(id));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
