/*
 * Builds and maintains the home screen, a vertical list of rows drawn by HomeAdapter from
 * dataList. onCreateView sets up the views and actions, onActivityCreated attaches the adapter,
 * and onResume asks VideoPresenter for playlists. mVideoObserver passes the result to
 * getAllPlayListData, which rebuilds dataList in place. That rebuild adds a header, a premium
 * slide row, a channel row, an optional favorites row, an ad or rate row, and one row per playlist
 * with ad rows placed between them. Favorites are fetched by loadFavorites into my_genre_list and
 * compared with the Hawk "my_list" cache on resume. The adapter's load-more requests return
 * through getVideos and loadMoreObserver.
 */
package xyz.fenveza.relaxation.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.FacebookSdk;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.Pair;

import org.koin.java.KoinJavaComponent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xyz.fenveza.relaxation.Provider.PrefManager;
import xyz.fenveza.relaxation.R;
import xyz.fenveza.relaxation.Utils.Util;
import xyz.fenveza.relaxation.api.apiClient;
import xyz.fenveza.relaxation.api.apiRest;
import xyz.fenveza.relaxation.api.model.Category;
import xyz.fenveza.relaxation.api.model.PlayList;
import xyz.fenveza.relaxation.api.model.Resources;
import xyz.fenveza.relaxation.api.model.Status;
import xyz.fenveza.relaxation.api.model.Video;
import xyz.fenveza.relaxation.entity.Channel;
import xyz.fenveza.relaxation.entity.Data;
import xyz.fenveza.relaxation.entity.Genre;
import xyz.fenveza.relaxation.entity.Poster;
import xyz.fenveza.relaxation.entity.Slide;
import xyz.fenveza.relaxation.entity.relax_app_model.favorites.FavoritesResponse;
import xyz.fenveza.relaxation.entity.relax_app_model.favorites.VideoFav;
import xyz.fenveza.relaxation.ui.Adapters.HomeAdapter;
import xyz.fenveza.relaxation.ui.Adapters.PosterAdapter;
import xyz.fenveza.relaxation.ui.activities.MovieActivity;
import xyz.fenveza.relaxation.ui.presenters.AuthPresenter;
import xyz.fenveza.relaxation.ui.presenters.FavoritesRequest;
import xyz.fenveza.relaxation.ui.presenters.LangPresenter;
import xyz.fenveza.relaxation.ui.presenters.VideoPresenter;
import xyz.fenveza.relaxation.util.PrefService;

/**
 * dataList is final, so every rebuild clears and refills the same list object and then notifies
 * homeAdapter. Because of this, homeAdapter must exist before any observer or callback that
 * touches the rows can fire.
 */
public class HomeFragment extends Fragment {
    private View view;

    private SwipeRefreshLayout swipe_refresh_layout_home_fragment;
    private LinearLayout linear_layout_load_home_fragment;
    private LinearLayout linear_layout_page_error_home_fragment;
    private RecyclerView recycler_view_home_fragment;
    private RelativeLayout relative_layout_load_more_home_fragment;
    /**
     * Measured in seconds: 3600 * 24 * 7 = 604800, one week. It is compared against the current
     * epoch seconds minus the stored RATING_TIME, so the rate row is allowed only once more than a
     * week has passed since that stored time.
     */
    private final long SHOW_RATING_TIME = 3600 * 24 * 7;

    private Button button_try_again;
    private GridLayoutManager gridLayoutManager;
    private HomeAdapter homeAdapter;
    /**
     * Koin resolves these lazily, on the first getValue() call, not when the fragment is
     * constructed.
     */
    private Lazy<PrefService> prefService = KoinJavaComponent.inject(PrefService.class);
    private Lazy<AuthPresenter> authPresenterLazy = KoinJavaComponent.inject(AuthPresenter.class);


    private PrefManager prefManager;

    private final List<Data> dataList = new ArrayList<>();
    /**
     * Holds the favorites row. It is null when the favorites response had no data or held no
     * videos, and it is only added to dataList when non-null and non-empty.
     */
    private Genre my_genre_list;
    /**
     * The last successful playlist response. loadFavorites keeps it so it can rebuild the rows
     * with the new favorites row without another network fetch.
     */
    private PlayList playList;
    /**
     * Number of content rows between two ad rows. It defaults to 2 and is replaced by the
     * ADMIN_NATIVE_LINES preference in initViews when ads are configured.
     */
    private Integer lines_beetween_ads = 2;
    private Boolean native_ads_enabled = true;
    private Boolean rating_enabled = false;
    /**
     * Selects the next ad type in "BOTH" mode: 0 means a Facebook row comes next, 1 means an AdMob
     * row.
     */
    private int type_ads = 0;
    /**
     * Counts content rows since the last ad row and is not reset when the list is rebuilt. For
     * example, with lines_beetween_ads 2 and three playlists, it ends at 1, so the next rebuild
     * puts an ad after its first playlist row.
     */
    private Integer item = 0;

    private final Lazy<VideoPresenter> presenterVideo = KoinJavaComponent.inject(VideoPresenter.class);
    private final Lazy<LangPresenter> presenterLang = KoinJavaComponent.inject(LangPresenter.class);


    /**
     * Given to HomeAdapter so a genre row can ask for more videos of its category. Each request is
     * observed on the view lifecycle, and its result is delivered to loadMoreObserver.
     */
    private GetVideo getVideos = new GetVideo() {
        @Override
        public void getVideosByCategory(int categoryId, int position, int limit) {
            presenterVideo.getValue().getVideosByCategory(categoryId, position, limit)
                    .observe(getViewLifecycleOwner(), loadMoreObserver);
        }
    };

    /**
     * In the result pair, the first value holds the new videos and the second the adapter position
     * of the genre row that asked. After the adapter takes the videos, the visible holder at that
     * position has its inner list refreshed and its isLoading flag cleared. If that row is not
     * laid out, findViewHolderForAdapterPosition returns null and the exception is caught, so only
     * the adapter data changes.
     */
    Observer<Resources<Pair<List<Video>, Integer>>> loadMoreObserver = listIntegerPair -> {
        if (listIntegerPair.getError() == Status.SUCCESS) {
            if (listIntegerPair.getData() != null) {
                homeAdapter.loadVideos(listIntegerPair.getData().getFirst(), listIntegerPair.getData().getSecond());
                try {
                    HomeAdapter.GenreHolder genreHolder = (HomeAdapter.GenreHolder) recycler_view_home_fragment.findViewHolderForAdapterPosition(listIntegerPair.getData().getSecond());
                    genreHolder.getRecyclerView().getAdapter().notifyDataSetChanged();
                    genreHolder.isLoading = false;
                } catch (Exception ignored) {
                }
            }
        } else if (listIntegerPair.getError() == Status.INTERNET_CONNECTION_ERROR) {
            showErrorView();
        }
    };

    /**
     * Shared by onResume, pull-to-refresh, the retry button and needRefresh. Every successful
     * playlist result replaces playList and fully rebuilds the rows.
     */
    private Observer<Resources<PlayList>> mVideoObserver = playListResources -> {
        if (playListResources.getError() == Status.SUCCESS) {
            playList = playListResources.getData();
            getAllPlayListData(playList);
        } else if (playListResources.getError() == Status.INTERNET_CONNECTION_ERROR) {
            showErrorView();
        }
    };

    /**
     * The adapter reports the poster id and the row position. removeFavorite deletes the poster on
     * the server and then updates that row.
     */
    private final HomeAdapter.OnRemoveFromFavorites mOnDeleteFavoriteItemListener = new HomeAdapter.OnRemoveFromFavorites() {
        @Override
        public void onRemoveListener(int posterId, int pos) {
            removeFavorite(posterId, pos);
        }
    };

    private final PosterAdapter.NoInternetListener mNoInternetListener = new PosterAdapter.NoInternetListener() {
        @Override
        public void onNoInternet() {
            showErrorView();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // PrefManager is built on the context returned by FacebookSdk.getApplicationContext(), not
        // on the fragment's own context. It must exist before initViews, which reads preferences.
        prefManager = new PrefManager(FacebookSdk.getApplicationContext());

        // initViews has to run first: it assigns the view fields that initActions and
        // showLoadingView use.
        initViews();
        initActions();
        showLoadingView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so every TextView inflated from the layout is already present
        // for translation.
        setTexts((ViewGroup) view);
    }

    /**
     * Requests the home data through Retrofit and builds rows for slides, channels, actors and
     * genres, with ad rows placed between genres. Each section is added only when its list is
     * non-empty. With Retrofit on Android, enqueue delivers the callbacks on the main thread, so
     * dataList and the views are changed there.
     */
    private void loadData() {
        showLoadingView();
        apiRest apiRest = apiClient.getClient().create(apiRest.class);
        Call<Data> dataCall = apiRest.homeData();
        dataCall.enqueue(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                apiClient.FormatData(getActivity(), response);
                if (response.isSuccessful()) {
                    dataList.clear();
                    dataList.add(new Data().setViewType(HomeAdapter.TYPE_HEADER));
                    if (response.body().getSlides().size() > 0) {
                        Data data = new Data();
                        data.setSlides(response.body().getSlides());
                        dataList.add(data);
                    }
                    if (response.body().getChannels().size() > 0) {
                        Data data = new Data();
                        data.setChannels(response.body().getChannels());
                        dataList.add(data);
                    }
                    if (response.body().getActors().size() > 0) {
                        Data data = new Data();
                        data.setActors(response.body().getActors());
                        dataList.add(data);
                    }

                    if (response.body().getGenres().size() > 0) {
                        // The favorites row, when it is loaded, comes before the genre rows.
                        if (my_genre_list != null) {
                            Data data = new Data();
                            data.setGenre(my_genre_list);
                            dataList.add(data);
                        }
                        for (int i = 0; i < response.body().getGenres().size(); i++) {
                            Data data = new Data();
                            data.setGenre(response.body().getGenres().get(i));
                            dataList.add(data);
                            // This follows the same ad-spacing rule as getAllPlayListData and
                            // shares the item and type_ads counters with it.
                            if (native_ads_enabled) {
                                item++;
                                if (item == lines_beetween_ads) {
                                    item = 0;

                                    if (prefManager.getString("ADMIN_NATIVE_TYPE").equals("FACEBOOK")) {
                                        Data ads = new Data();
                                        ads.setViewType(HomeAdapter.TYPE_AD_FACEBOOK);
                                        dataList.add(ads);
                                    } else if (prefManager.getString("ADMIN_NATIVE_TYPE").equals("ADMOB")) {

                                        Data ads6 = new Data();
                                        ads6.setViewType(HomeAdapter.TYPE_AD_ADMOB);
                                        dataList.add(ads6);

                                    } else if (prefManager.getString("ADMIN_NATIVE_TYPE").equals("BOTH")) {
                                        if (type_ads == 0) {
                                            Data ads = new Data();
                                            ads.setViewType(HomeAdapter.TYPE_AD_FACEBOOK);
                                            dataList.add(ads);
                                            type_ads = 1;
                                        } else if (type_ads == 1) {

                                            Data ads6 = new Data();
                                            ads6.setViewType(HomeAdapter.TYPE_AD_ADMOB);
                                            dataList.add(ads6);
                                            type_ads = 0;
                                        }
                                    }


                                }
                            }
                        }

                    }
                    showListView();
                    homeAdapter.notifyDataSetChanged();
                } else {
                    showErrorView();
                }
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                showErrorView();
            }
        });
    }

    /**
     * showLoadingView, showListView and showErrorView each leave exactly one of the loading
     * layout, the error layout and the list visible.
     */
    private void showLoadingView() {
        linear_layout_load_home_fragment.setVisibility(View.VISIBLE);
        linear_layout_page_error_home_fragment.setVisibility(View.GONE);
        recycler_view_home_fragment.setVisibility(View.GONE);
    }

    private void showListView() {
        linear_layout_load_home_fragment.setVisibility(View.GONE);
        linear_layout_page_error_home_fragment.setVisibility(View.GONE);
        recycler_view_home_fragment.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        linear_layout_load_home_fragment.setVisibility(View.GONE);
        linear_layout_page_error_home_fragment.setVisibility(View.VISIBLE);
        recycler_view_home_fragment.setVisibility(View.GONE);
    }

    private void initActions() {
        // When the user is logged in, the stored session is renewed, and its result is observed
        // but not used. The playlists are then fetched again. The refresh spinner is stopped at
        // once, because the loading layout shows progress until mVideoObserver switches the view.
        swipe_refresh_layout_home_fragment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (prefService.getValue().isLoggedIn()) {
                    authPresenterLazy.getValue().loginWithStoredSession(null, null, null).observe(getViewLifecycleOwner(), authenticatedResources -> {

                    });
                }
                showLoadingView();
                presenterVideo.getValue()
                        .getPlayLists()
                        .observe(getViewLifecycleOwner(), mVideoObserver);
                swipe_refresh_layout_home_fragment.setRefreshing(false);
            }
        });

        // The retry button performs the same fetch as a refresh but skips the session renewal.
        button_try_again.setOnClickListener(v -> {
            showLoadingView();
            presenterVideo
                    .getValue()
                    .getPlayLists()
                    .observe(getViewLifecycleOwner(), mVideoObserver);

        });
    }

    /**
     * Returns true only when the stored value is exactly "TRUE"; the comparison is case-sensitive.
     */
    public boolean checkSUBSCRIBED() {

        return prefManager.getString("SUBSCRIBED").equals("TRUE");
    }

    /**
     * Sets the ad and rating flags from preferences before it looks up the views. Both branches of
     * the tablet check apply the same rules.
     */
    private void initViews() {
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (checkSUBSCRIBED()) {
                native_ads_enabled = false;
                // The current time is converted to epoch seconds to match RATING_TIME. For
                // example, a RATING_TIME eight days ago gives a diff of 691200, which exceeds
                // 604800, so rating is enabled.
                long curtime = new Date().getTime() / 1000;
                long diff = curtime - prefManager.getLong("RATING_TIME");
                if (diff > SHOW_RATING_TIME) {
                    rating_enabled = true;

                } else {
                    rating_enabled = false;
                }
            } else {
                // Any value other than "FALSE" enables native ads and reads the spacing. If
                // ADMIN_NATIVE_LINES is not numeric, Integer.parseInt throws
                // NumberFormatException.
                if (!prefManager.getString("ADMIN_NATIVE_TYPE").equals("FALSE")) {
                    native_ads_enabled = true;
                    rating_enabled = false;
                    lines_beetween_ads = Integer.parseInt(prefManager.getString("ADMIN_NATIVE_LINES"));
                }
            }
        } else {
            if (checkSUBSCRIBED()) {
                native_ads_enabled = false;
                long curtime = new Date().getTime() / 1000;
                long diff = curtime - prefManager.getLong("RATING_TIME");
                if (diff > SHOW_RATING_TIME) {
                    rating_enabled = true;

                } else {
                    rating_enabled = false;
                }
            } else {
                if (!prefManager.getString("ADMIN_NATIVE_TYPE").equals("FALSE")) {
                    native_ads_enabled = true;
                    rating_enabled = false;
                    lines_beetween_ads = Integer.parseInt(prefManager.getString("ADMIN_NATIVE_LINES"));
                }
            }
        }


        swipe_refresh_layout_home_fragment = view.findViewById(R.id.swipe_refresh_layout_home_fragment);
        linear_layout_load_home_fragment = view.findViewById(R.id.linear_layout_load_home_fragment);
        linear_layout_page_error_home_fragment = view.findViewById(R.id.linear_layout_page_error_home_fragment);
        recycler_view_home_fragment = view.findViewById(R.id.recycler_view_home_fragment);
        relative_layout_load_more_home_fragment = view.findViewById(R.id.relative_layout_load_more_home_fragment);
        button_try_again = view.findViewById(R.id.button_try_again);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A GridLayoutManager with a span count of 1 lays the rows out as a plain vertical list.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1,
                GridLayoutManager.VERTICAL, false);
        recycler_view_home_fragment.setHasFixedSize(true);
        recycler_view_home_fragment.setLayoutManager(gridLayoutManager);
        homeAdapter = new HomeAdapter(dataList, getActivity(), getVideos, this);
        recycler_view_home_fragment.setAdapter(homeAdapter);
        homeAdapter.setOnDeleteListener(mOnDeleteFavoriteItemListener);
        homeAdapter.setNoInternetListener(mNoInternetListener);
        // Clearing the cached favorites here means onResume has no cached list to compare against
        // until loadFavorites or other code stores one again.
        Hawk.delete("my_list");
    }

    /**
     * The row object is captured before the request, and the result is observed on the fragment
     * itself rather than on its view lifecycle.
     */
    private void removeFavorite(int favoriteId, int position) {
        Data row = dataList.get(position);
        presenterVideo
                .getValue()
                .removeFromFavorites(favoriteId)
                .observe(HomeFragment.this, videoResources -> {
                    // The row is looked up again: a rebuild of the list between the delete and
                    // this result moves or replaces it.
                    int genrePosition = dataList.indexOf(row);
                    if (genrePosition != -1 && videoResources.getError() == Status.SUCCESS
                            && videoResources.getData() != null) {
                        int videoPosition = -1;
                        // A linear scan finds the first poster whose id matches. If no poster in
                        // the row matches, nothing is changed.
                        for (int i = 0; i < dataList.get(genrePosition).getGenre().getPosters().size(); i++) {
                            if (dataList.get(genrePosition).getGenre().getPosters().get(i).getId().intValue() == favoriteId) {
                                videoPosition = i;
                                break;
                            }
                        }
                        if (videoPosition != -1) {
                            dataList.get(genrePosition).getGenre().getPosters().remove(videoPosition);
                            // If the row still has posters it is redrawn. Otherwise the whole row
                            // is removed; for example, the last poster of the row at position 3
                            // removes that row and calls notifyItemRemoved(3).
                            if (dataList.get(genrePosition).getGenre().getPosters().size() > 0) {
                                homeAdapter.notifyItemChanged(genrePosition);
                            } else {
                                dataList.remove(genrePosition);
                                homeAdapter.notifyItemRemoved(genrePosition);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the user's favorites using the stored ID_USER and turns each VideoFav into a Poster
     * in a row with the id MY_LIST_ID and a localized title. When playlist data is already held,
     * the rows are rebuilt at once so the favorites row appears or disappears.
     */
    private void loadFavorites() {
        String user_id = prefManager.getString("ID_USER");
        FavoritesRequest req = new FavoritesRequest(this, new FavoritesRequest.RequestListener<FavoritesResponse>() {
            @Override
            public void onResponse(Response<FavoritesResponse> response) {
                if (response.body() != null && response.body().getFavorites() != null) {
                    my_genre_list = new Genre();
                    my_genre_list.setId(HomeAdapter.MY_LIST_ID);
                    my_genre_list.setTitle(getString(R.string.vcw_my_list));
                    List<Poster> posters = new ArrayList<>();
                    for (VideoFav v : response.body().getFavorites().getVideos()) {
                        posters.add(new Poster(v));
                    }

                    my_genre_list.setPosters(posters);
                    // An empty favorites result is stored under "my_list" as an empty list, and
                    // the row is dropped. An empty cache then makes onResume skip its favorites
                    // reload.
                    if (my_genre_list.getPosters().isEmpty()) {
                        Hawk.put("my_list", my_genre_list.getPosters());
                        my_genre_list = null;
                    }
                } else {
                    my_genre_list = null;
                }
                if (playList != null) {
                    getAllPlayListData(playList);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // On failure only a toast is shown; my_genre_list keeps its previous value.
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
            }
        });
        req.getFavorites(user_id);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("onStop", "HOME");
    }

    @Override
    public void onPause() {

        super.onPause();

        Log.e("onPause", "HOME");

    }

    /**
     * Always requests the playlists again and clears the stored refresh flag. If both a favorites
     * row and a Hawk cache exist, they are compared first by size and then by id at each index,
     * and any difference triggers a second playlist request. For example, a cache of 3 against a
     * row of 2 is a difference. With no favorites row, a non-empty cache reloads the favorites.
     */
    @Override
    public void onResume() {
        Log.e("onResume", "HOME");

        presenterVideo
                .getValue()
                .getPlayLists()
                .observe(getViewLifecycleOwner(), mVideoObserver);
        prefService.getValue().storeRefresh(false);

        // Hawk.get returns null when the key is absent, which is why the null check is needed here
        // and the fallback to an empty list below.
        if (my_genre_list != null && Hawk.get("my_list") != null) {
            List<Poster> list = Hawk.get("my_list");
            int fav_count = list.size();
            int hk_count = my_genre_list.getPosters().size();
            boolean diff = false;
            if (fav_count != hk_count) {
                diff = true;
            } else {
                for (int i = 0; i < my_genre_list.getPosters().size(); i++) {
                    if (!Objects.equals(list.get(i).getId(), my_genre_list.getPosters().get(i).getId())) {
                        diff = true;
                    }
                }
            }
            if (diff) {
                presenterVideo
                        .getValue()
                        .getPlayLists()
                        .observe(getViewLifecycleOwner(), mVideoObserver);
            }

        } else {
            List<Poster> list = Hawk.get("my_list");
            if (list == null) {
                list = new ArrayList<>();
            }
            if (list.size() > 0) {
                loadFavorites();

                presenterVideo
                        .getValue()
                        .getPlayLists()
                        .observe(getViewLifecycleOwner(), mVideoObserver);
            }
        }

        super.onResume();
    }

    /**
     * Rebuilds every row from a playlist response. A null response shows the error view and
     * returns before the notification check.
     */
    public void getAllPlayListData(PlayList data) {
        // Clearing the list before rebuilding means the adapter positions used by the load-more
        // holder lookup only hold within a single build.
        dataList.clear();

        // The ad and rating flags are recomputed on every rebuild, which overrides the values set
        // in initViews. Ads are on exactly when the user is not subscribed.
        native_ads_enabled = !checkSUBSCRIBED();
        long curtime = new Date().getTime() / 1000;
        long diff = curtime - prefManager.getLong("RATING_TIME");
        if (checkSUBSCRIBED()) {
            if (diff > SHOW_RATING_TIME) {
                rating_enabled = true;

            } else {
                rating_enabled = false;
            }
        } else {
            rating_enabled = false;
        }


        if (data != null) {
            // Static counters on HomeAdapter that are read for the header row, which is always the
            // first row.
            HomeAdapter.videoCount = data.getTotalVideos();
            HomeAdapter.hourCount = data.getTotalDuration() / 3600;
            dataList.add(new Data().setViewType(HomeAdapter.TYPE_HEADER));


            if (data.getPlaylists().size() > 0) {
                Data data_content = new Data();
                List<Slide> slides = new ArrayList<>();
                for (Category c : data.getPlaylists()) {
                    // Only playlists with a premium value of 1 become slides. The slide row is
                    // still added, possibly empty, whenever any playlists exist.
                    if (c.getPremium() == 1) {
                        slides.add(new Slide(c));
                    }
                }

                data_content.setSlides(slides);
                dataList.add(data_content);
            }

            // Channel row; its channel list is filled while the playlists are added below
            Data data_content = new Data();
            dataList.add(data_content);

            // The map returned by Video.getVideoPos is passed to every Genre built below.
            ArrayMap<Integer, Long> vpos = xyz.fenveza.relaxation.entity.relax_app_model.Video.getVideoPos(getActivity());
            if (data.getPlaylists().size() > 0) {
                if (my_genre_list != null) {
                    if (!my_genre_list.getPosters().isEmpty()) {
                        Data data_fav = new Data();
                        data_fav.setGenre(my_genre_list);
                        dataList.add(data_fav);
                    }
                }
                // A single AdMob ad row, or the rate-us row, is placed ahead of all
                // playlists. The two are mutually exclusive, and rating is only offered when ads
                // are off.
                if (native_ads_enabled) {
                    Data ads6 = new Data();
                    ads6.setViewType(HomeAdapter.TYPE_AD_ADMOB);
                    dataList.add(ads6);
                } else if (rating_enabled) {
                    Data rateus = new Data();
                    rateus.setViewType(HomeAdapter.TYPE_RATE);
                    dataList.add(rateus);
                }
                List<Channel> channels = new ArrayList<>();
                data_content.setChannels(channels);
                for (int i = 0; i < data.getPlaylists().size(); i++) {

                    Data dataItems = new Data();
                    // Every playlist gets a row carrying its video count. Only playlists with
                    // videos get a Genre and a matching Channel entry, so an empty playlist yields
                    // a row with a count but no genre.
                    dataItems.setCount(data.getPlaylists().get(i).getVideosCount());

                    if (data.getPlaylists().get(i).getVideos().size() > 0) {
                        Genre g = new Genre(data.getPlaylists().get(i), vpos);
                        dataItems.setGenre(g);
                        channels.add(new Channel(g));
                    }
                    dataList.add(dataItems);
                    // Example with lines_beetween_ads 2, item starting at 0, the "FACEBOOK"
                    // setting and playlists P1 to P4: the rows come out as P1, P2, ad, P3, P4, ad.
                    if (native_ads_enabled) {
                        item++;
                        if (item == lines_beetween_ads) {
                            item = 0;

                            if (prefManager.getString("ADMIN_NATIVE_TYPE").equals("FACEBOOK")) {
                                Data ads = new Data();
                                ads.setViewType(HomeAdapter.TYPE_AD_FACEBOOK);
                                dataList.add(ads);
                            } else if (prefManager.getString("ADMIN_NATIVE_TYPE").equals("ADMOB")) {

                                Data ads6 = new Data();
                                ads6.setViewType(HomeAdapter.TYPE_AD_ADMOB);
                                dataList.add(ads6);

                            } else if (prefManager.getString("ADMIN_NATIVE_TYPE").equals("BOTH")) {
                                // In "BOTH" mode, type_ads alternates between the Facebook and the
                                // AdMob ad row on each ad slot. Because it is a field, the alternation
                                // carries over across reloads.
                                if (type_ads == 0) {
                                    Data ads = new Data();
                                    ads.setViewType(HomeAdapter.TYPE_AD_FACEBOOK);
                                    dataList.add(ads);
                                    type_ads = 1;
                                } else if (type_ads == 1) {

                                    Data ads6 = new Data();
                                    ads6.setViewType(HomeAdapter.TYPE_AD_ADMOB);
                                    dataList.add(ads6);
                                    type_ads = 0;
                                }
                            }


                        }
                    }
                }
            }

            // Rotates the channels left by two. For example, A, B, C, D becomes C, D, A, B, and
            // with one or two channels the order does not change.
            Collections.rotate(data_content.getChannels(), -2);

            showListView();
            homeAdapter.notifyDataSetChanged();
        } else {
            showErrorView();
            return;
        }

        // Reached only after a successful build, so the rows scanned for the notification target
        // are the current ones.
        checkActivityForNotification();
    }

    /**
     * Opens the video named by a notification. The activity intent is expected to carry both the
     * videoId and playlistId extras as numeric strings, and Long.valueOf throws
     * NumberFormatException otherwise. The extras are removed before the scan so later rebuilds do
     * not open the video again. Every poster that matches in a matching playlist row starts
     * MovieActivity.
     */
    private void checkActivityForNotification() {
        if (getActivity() != null) {
            if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra("videoId")) {
                long videoId = Long.valueOf(getActivity().getIntent().getStringExtra("videoId"));
                long playlistId = Long.valueOf(getActivity().getIntent().getStringExtra("playlistId"));
                getActivity().getIntent().removeExtra("videoId");
                getActivity().getIntent().removeExtra("playlistId");
                for (Data genre : dataList) {
                    if (genre.getGenre() != null) {
                        if (genre.getGenre().getId() == playlistId) {
                            for (Poster poster : genre.getGenre().getPosters()) {
                                if (videoId == poster.getId()) {
                                    startActivityFromNotification(genre.getGenre(), poster);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the chosen poster, its genre and all of that genre's posters to MovieActivity.
     * putParcelableArrayListExtra requires Poster to be Parcelable, and getActivity() must be
     * non-null here.
     */
    public void startActivityFromNotification(Genre genre, Poster poster) {
        Intent intent = new Intent(getActivity(), MovieActivity.class);
        intent.putExtra("video_details_for_request", poster.getId());
        intent.putExtra("genre", genre);
        intent.putExtra("poster", poster);
        intent.putParcelableArrayListExtra("all_category_video", new ArrayList<>(genre.getPosters()));
        getActivity().startActivity(intent);
    }

    /**
     * Public entry point that reloads the favorites and the playlists. Any exception is logged
     * instead of thrown; for example, getViewLifecycleOwner throws IllegalStateException when the
     * fragment has no view.
     */
    public void needRefresh() {
        try {
            loadFavorites();
            presenterVideo
                    .getValue()
                    .getPlayLists()
                    .observe(getViewLifecycleOwner(), mVideoObserver);

        } catch (Exception e) {
            Log.e("NeedRefresh", e.getLocalizedMessage());
        }
    }

    /**
     * Collects the TextViews filled in by Util.getTextViews into a set, then replaces each
     * non-empty text with the string LangPresenter returns for it. Empty texts are left unchanged.
     */
    private void setTexts(ViewGroup view) {
        HashSet<TextView> tvSet = new HashSet<>();
        Util.getTextViews(view, tvSet);
        for (TextView tv : tvSet) {
            if (!TextUtils.isEmpty(tv.getText())) {
                tv.setText(presenterLang.getValue().getStringLang(tv.getText().toString()));
            }
        }
    }

    /**
     * Translates a string resource and, when arguments are given, turns the {s} and {d}
     * placeholders into %s and %d before formatting. For example, "{d} videos" with 12 gives "12
     * videos". Without arguments, the placeholders are returned as literal text.
     */
    private String getStringRes(int id, Object... args) {
        if (args.length != 0) {
            return String.format(presenterLang.getValue().getStringLang(getString(id)).replace("{s}", "%s").replace("{d}", "%d"), args);
        } else {
            return presenterLang.getValue().getStringLang(getString(id));
        }

    }
}
