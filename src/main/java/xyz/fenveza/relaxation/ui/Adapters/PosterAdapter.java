/*
 * Binds one genre's posters into a horizontal row, reading the Genre's poster list on each call,
 * so posters appended elsewhere are counted by getItemCount. A poster shows a progress bar when
 * its position is above zero. Tapping a poster opens it through HomeFragment, but only when a
 * network is connected. When a remove listener is given, each poster also shows a remove button
 * that reports the poster id and the enclosing row's current position.
 */
package xyz.fenveza.relaxation.ui.Adapters;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.entity.Genre;
import xyz.fenveza.relaxation.entity.Poster;
import xyz.fenveza.relaxation.ui.fragments.HomeFragment;
import xyz.fenveza.relaxation.ui.presenters.LangPresenter;

/**
 * The posters of one home row. A poster opens its video in MovieActivity; the posters of My List
 * also have a button that removes them from it.
 */
public class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.PosterHolder> {

    public interface NoInternetListener {
        void onNoInternet();
    }

    private final HomeFragment fragment;
    private final Genre genre;
    private final NoInternetListener noInternetListener;
    private final HomeAdapter.OnRemoveFromFavorites onRemove;
    private final RecyclerView.ViewHolder row;
    private final Lazy<LangPresenter> presenterLang = KoinJavaComponent.inject(LangPresenter.class);

    /**
     * @param onRemove null for a row whose posters cannot be removed
     * @param row      the home row holding these posters, whose position the removal reports
     */
    public PosterAdapter(HomeFragment fragment, Genre genre, NoInternetListener noInternetListener,
                         HomeAdapter.OnRemoveFromFavorites onRemove, RecyclerView.ViewHolder row) {
        this.fragment = fragment;
        this.genre = genre;
        this.noInternetListener = noInternetListener;
        this.onRemove = onRemove;
        this.row = row;
    }

    @NonNull
    @Override
    public PosterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PosterHolder holder = new PosterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_poster, parent, false));
        // The remove label is translated once per holder, when the holder is created; binding only
        // changes the button's visibility and listener.
        holder.remove.setText(presenterLang.getValue().getStringLang(holder.remove.getText().toString()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PosterHolder holder, int position) {
        Poster poster = genre.getPosters().get(position);
        holder.title.setText(poster.getTitle());
        // Position and duration are used on one scale: with duration 360 and position 90 the bar
        // is a quarter full. The long position is cast to int for setProgress.
        holder.progress.setVisibility(poster.getPosition() > 0 ? View.VISIBLE : View.GONE);
        holder.progress.setMax(poster.getDuration());
        holder.progress.setProgress((int) poster.getPosition());
        holder.itemView.setOnClickListener(v -> openMovie(poster));
        if (onRemove != null) {
            holder.remove.setVisibility(View.VISIBLE);
            // The row's position is read at click time, since rows above it may have been removed
            // after this poster was bound.
            holder.remove.setOnClickListener(v -> onRemove.onRemoveListener(poster.getId(), row.getBindingAdapterPosition()));
        } else {
            // Set on every bind, so a reused holder shows the button only when this adapter has a
            // listener.
            holder.remove.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return genre.getPosters().size();
    }

    private void openMovie(Poster poster) {
        // Without a connection the tap only calls the listener, if one was given, and opens
        // nothing.
        if (!isConnected()) {
            if (noInternetListener != null) {
                noInternetListener.onNoInternet();
            }
            return;
        }
        fragment.startActivityFromNotification(genre, poster);
    }

    private boolean isConnected() {
        // requireActivity throws if the fragment is detached. A null active network counts as not
        // connected.
        ConnectivityManager manager = (ConnectivityManager) fragment.requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static class PosterHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ProgressBar progress;
        final TextView remove;

        PosterHolder(View view) {
            super(view);
            title = view.findViewById(R.id.home_poster_title);
            progress = view.findViewById(R.id.home_poster_progress);
            remove = view.findViewById(R.id.home_poster_remove);
        }
    }
}
