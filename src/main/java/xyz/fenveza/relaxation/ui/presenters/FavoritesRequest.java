/*
 * Fetches a user's favourites through the legacy API and relays the result to a listener. It does
 * so only while the fragment given at construction is still added.
 */
package xyz.fenveza.relaxation.ui.presenters;

import androidx.fragment.app.Fragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import xyz.fenveza.relaxation.api.apiClient;
import xyz.fenveza.relaxation.api.apiRest;
import xyz.fenveza.relaxation.entity.relax_app_model.favorites.FavoritesResponse;

/**
 * The legacy favourites call. The answer reaches the listener only while the fragment that asked
 * is still added.
 */
public class FavoritesRequest {

    public interface RequestListener<T> {
        void onResponse(Response<T> response);

        void onFailure(String errorMsg);
    }

    private final Fragment fragment;
    private final RequestListener<FavoritesResponse> listener;

    public FavoritesRequest(Fragment fragment, RequestListener<FavoritesResponse> listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public void getFavorites(String userId) {
        // A new Retrofit service is created for each call.
        apiClient.getClient().create(apiRest.class).getFavorites(userId).enqueue(new Callback<FavoritesResponse>() {
            @Override
            public void onResponse(Call<FavoritesResponse> call, Response<FavoritesResponse> response) {
                // FormatData gets every response, before and apart from the isAdded check.
                apiClient.FormatData(fragment.getActivity(), response);
                // Once the fragment is detached, the answer is dropped, so the listener does not
                // act on a screen that is gone.
                if (fragment.isAdded()) {
                    listener.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<FavoritesResponse> call, Throwable t) {
                if (fragment.isAdded()) {
                    // The message is passed as it is and can be null.
                    listener.onFailure(t.getMessage());
                }
            }
        });
    }
}
