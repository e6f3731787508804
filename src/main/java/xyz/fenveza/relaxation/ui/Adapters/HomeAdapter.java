/*
 * Shows the home screen as one RecyclerView of mixed rows, each taken from a Data item.
 * getItemViewType uses the item's explicit view type when it has one; otherwise it chooses by
 * whether the item has slides, a genre or neither (channels). Each genre row nests a horizontal
 * PosterAdapter over the Genre's own poster list. Scrolling that row to its end asks GetVideo for
 * more, and the answer comes back through loadVideos, which appends to that same list. The rate
 * row stores a timestamp, removes itself and opens the store page.
 */
package xyz.fenveza.relaxation.ui.Adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import xyz.fenveza.relaxation.BuildConfig;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.Utils.Util;
import xyz.fenveza.relaxation.api.model.Video;
import xyz.fenveza.relaxation.entity.Channel;
import xyz.fenveza.relaxation.entity.Data;
import xyz.fenveza.relaxation.entity.Genre;
import xyz.fenveza.relaxation.entity.Poster;
import xyz.fenveza.relaxation.entity.Slide;
import xyz.fenveza.relaxation.ui.fragments.GetVideo;
import xyz.fenveza.relaxation.ui.fragments.HomeFragment;
import xyz.fenveza.relaxation.ui.presenters.LangPresenter;
import xyz.fenveza.relaxation.util.Pref;

/**
 * The rows of the home screen: the header with the catalogue's counts, the slides, the channels,
 * a row of posters per playlist (My List among them), ad placeholders and the rate-us row.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the poster's id and the adapter position of the My List row holding it.
     */
    public interface OnRemoveFromFavorites {
        void onRemoveListener(int posterId, int pos);
    }

    /** The catalogue's number of videos, shown in the header. */
    public static int videoCount;
    /** The catalogue's total duration in hours, shown in the header. */
    public static long hourCount;

    /** The genre id of My List, whose posters can be removed. */
    public static final int MY_LIST_ID = -2;
    /** How many more videos a row asks for at its end. */
    public static final int PAGE_SIZE = 8;

    public static final int TYPE_HEADER = 0;
    private static final int TYPE_SLIDES = 1;
    private static final int TYPE_CHANNELS = 2;
    private static final int TYPE_GENRE = 3;
    public static final int TYPE_AD_FACEBOOK = 5;
    public static final int TYPE_AD_ADMOB = 6;
    public static final int TYPE_RATE = 7;

    private final List<Data> dataList;
    private final Activity activity;
    private final GetVideo getVideo;
    private final HomeFragment fragment;
    private OnRemoveFromFavorites onRemoveFromFavorites;
    private PosterAdapter.NoInternetListener noInternetListener;
    /**
     * Resolved through Koin on the first getValue, which happens when texts are translated or the
     * header is bound.
     */
    private final Lazy<LangPresenter> presenterLang = KoinJavaComponent.inject(LangPresenter.class);

    /** The fragment is the one showing the rows; it opens a poster's video. */
    public HomeAdapter(List<Data> dataList, Activity activity, GetVideo getVideo, HomeFragment fragment) {
        this.dataList = dataList;
        this.activity = activity;
        this.getVideo = getVideo;
        this.fragment = fragment;
    }

    public void setOnDeleteListener(OnRemoveFromFavorites onRemoveFromFavorites) {
        this.onRemoveFromFavorites = onRemoveFromFavorites;
    }

    public void setNoInternetListener(PosterAdapter.NoInternetListener noInternetListener) {
        this.noInternetListener = noInternetListener;
    }

    /**
     * Adds the videos the row at position lacks: the answer holds the playlist's first videos, of
     * which the row already shows some. An answer for another playlist (the list was rebuilt
     * meanwhile) is left out.
     */
    public void loadVideos(List<Video> videos, Integer position) {
        // position is the row index given when the request was made; the list may have changed
        // since, so an index past the end or a row without a genre is skipped.
        if (position >= dataList.size() || dataList.get(position).getGenre() == null) {
            return;
        }
        Genre genre = dataList.get(position).getGenre();
        // Comparing the first video's category with the genre id catches a row that now holds
        // another playlist.
        if (videos.isEmpty() || videos.get(0).getCategoryId() != genre.getId()) {
            return;
        }
        ArrayMap<Integer, Long> positions = xyz.fenveza.relaxation.entity.relax_app_model.Video.getVideoPos(activity);
        List<Poster> posters = genre.getPosters();
        // Only the videos beyond those already shown become posters. With 8 posters shown and an
        // answer of 16 videos, indexes 8 to 15 are added. holder.isLoading stays true until
        // bindGenre binds the row again.
        for (int i = posters.size(); i < videos.size(); i++) {
            posters.add(new Poster(videos.get(i), positions.get(videos.get(i).getId())));
        }
    }

    @Override
    public int getItemViewType(int position) {
        Data data = dataList.get(position);
        // An explicit type (header, ad or rate) wins. Otherwise the content decides, and an item
        // with neither slides nor genre is treated as channels.
        if (data.getViewType() != Data.NO_TYPE) {
            return data.getViewType();
        }
        if (data.getSlides() != null) {
            return TYPE_SLIDES;
        }
        if (data.getGenre() != null) {
            return TYPE_GENRE;
        }
        return TYPE_CHANNELS;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HEADER:
                return new TextHolder(inflater.inflate(R.layout.item_home_header, parent, false));
            case TYPE_SLIDES:
                return new ListHolder(inflater.inflate(R.layout.item_home_list, parent, false));
            case TYPE_GENRE:
                return new GenreHolder(inflater.inflate(R.layout.item_home_genre, parent, false));
            case TYPE_AD_FACEBOOK:
            case TYPE_AD_ADMOB:
                // The ad and rate layouts have their fixed texts translated once, when the holder
                // is created, not on each bind.
                return new TextHolder(translated(inflater.inflate(R.layout.item_home_ad, parent, false)));
            case TYPE_RATE:
                return new RateHolder(translated(inflater.inflate(R.layout.item_home_rate, parent, false)));
            default:
                return new ListHolder(inflater.inflate(R.layout.item_home_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Data data = dataList.get(position);
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                ((TextHolder) holder).text.setText(String.format(presenterLang.getValue()
                        .getStringLang(activity.getString(R.string.vcw_home_header))
                        .replace("{d}", "%d"), videoCount, hourCount));
                break;
            case TYPE_SLIDES: {
                List<String> titles = new ArrayList<>();
                for (Slide slide : data.getSlides()) {
                    titles.add(slide.getTitle());
                }
                ((ListHolder) holder).list.setAdapter(new CardAdapter(titles, R.layout.item_home_slide));
                break;
            }
            case TYPE_GENRE:
                bindGenre((GenreHolder) holder, data.getGenre());
                break;
            case TYPE_RATE:
                ((RateHolder) holder).rate.setOnClickListener(v -> rate(holder.getBindingAdapterPosition()));
                break;
            case TYPE_CHANNELS: {
                List<String> titles = new ArrayList<>();
                for (Channel channel : data.getChannels()) {
                    titles.add(channel.getTitle());
                }
                ((ListHolder) holder).list.setAdapter(new CardAdapter(titles, R.layout.item_home_channel));
                break;
            }
            default:
                break;
        }
    }

    private void bindGenre(GenreHolder holder, Genre genre) {
        // A rebound holder has no request outstanding, so loadMoreAtEnd may ask again for this
        // row.
        holder.isLoading = false;
        holder.title.setText(genre.getTitle());
        // The PosterAdapter shares the Genre's poster list, so posters appended by loadVideos are
        // counted there. Only My List gets the remove listener; other rows pass null, which hides
        // the button.
        holder.recyclerView.setAdapter(new PosterAdapter(fragment, genre, noInternetListener,
                genre.getId() == MY_LIST_ID ? onRemoveFromFavorites : null, holder));
    }

    /** The view with its texts translated, as the screens translate theirs. */
    View translated(View view) {
        // A set, so a text view that is collected twice is translated only once.
        HashSet<TextView> textViews = new HashSet<>();
        if (view instanceof TextView) {
            textViews.add((TextView) view);
        } else {
            // Anything that is not a TextView must be a ViewGroup, or this cast throws.
            Util.getTextViews((ViewGroup) view, textViews);
        }
        for (TextView textView : textViews) {
            // Empty texts are left as they are rather than looked up.
            if (!TextUtils.isEmpty(textView.getText())) {
                textView.setText(presenterLang.getValue().getStringLang(textView.getText().toString()));
            }
        }
        return view;
    }

    /** Asks for more videos when the row at position is scrolled to its last poster. */
    private void loadMoreAtEnd(GenreHolder holder) {
        int position = holder.getBindingAdapterPosition();
        // NO_POSITION means the holder is not bound to a row. isLoading limits each row to one
        // request at a time.
        if (holder.isLoading || position == RecyclerView.NO_POSITION) {
            return;
        }
        Data data = dataList.get(position);
        int shown = data.getGenre().getPosters().size();
        LinearLayoutManager layoutManager = (LinearLayoutManager) holder.recyclerView.getLayoutManager();
        // Asks only while the row shows fewer posters than data.getCount() and the last shown
        // poster is visible. With a count of 20 and 8 shown, seeing index 7 requests 16 videos;
        // the answer holds the playlist's first 16, and loadVideos adds the 8 new ones.
        if (shown < data.getCount() && layoutManager.findLastVisibleItemPosition() >= shown - 1) {
            holder.isLoading = true;
            getVideo.getVideosByCategory(data.getGenre().getId(), position, shown + PAGE_SIZE);
        }
    }

    /**
     * Opens the app's store page. The row goes away and comes back a week later (HomeFragment
     * offers it once RATING_TIME, in seconds, is a week old).
     */
    private void rate(int position) {
        // Stored before the store is opened, so the time is kept even when no store activity can
        // be started.
        activity.getSharedPreferences(Pref.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong("RATING_TIME", new Date().getTime() / 1000).apply();
        if (position != RecyclerView.NO_POSITION) {
            // dataList is the list passed to the constructor, so the caller's list loses the rate
            // item too.
            dataList.remove(position);
            notifyItemRemoved(position);
        }
        try {
            // The market: scheme needs a store app. Without one the store's web page is opened
            // instead, and an ActivityNotFoundException from that second call is not caught.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)));
        }
    }

    public class GenreHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final RecyclerView recyclerView;
        /** True while more videos are being loaded for this row. */
        public boolean isLoading;

        GenreHolder(View view) {
            super(view);
            title = view.findViewById(R.id.home_genre_title);
            recyclerView = view.findViewById(R.id.home_genre_posters);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Every scroll event calls loadMoreAtEnd, which checks the holder's current position
            // and loading flag before asking for more.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    loadMoreAtEnd(GenreHolder.this);
                }
            });
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TextHolder(View view) {
            super(view);
            text = view.findViewById(R.id.home_row_text);
        }
    }

    static class ListHolder extends RecyclerView.ViewHolder {
        final RecyclerView list;

        ListHolder(View view) {
            super(view);
            list = view.findViewById(R.id.home_row_list);
            list.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    static class RateHolder extends RecyclerView.ViewHolder {
        final View rate;

        RateHolder(View view) {
            super(view);
            rate = view.findViewById(R.id.home_rate_button);
        }
    }

    /** Cards showing one title each: the slides and the channels. */
    static class CardAdapter extends RecyclerView.Adapter<TextHolder> {
        private final List<String> titles;
        private final int layout;

        CardAdapter(List<String> titles, int layout) {
            this.titles = titles;
            this.layout = layout;
        }

        @NonNull
        @Override
        public TextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TextHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TextHolder holder, int position) {
            holder.text.setText(titles.get(position));
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }
    }
}
