/*
 * Declares the older endpoints as Retrofit Call objects that the caller runs with execute or
 * enqueue; built on apiClient's Retrofit, enqueue callbacks run on the main thread. registerDevice
 * sends a plain string map and returns the raw, unparsed body, while the other calls parse into
 * models.
 */
package xyz.fenveza.relaxation.api;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import xyz.fenveza.relaxation.entity.Data;
import xyz.fenveza.relaxation.entity.relax_app_model.AppLoginRequest;
import xyz.fenveza.relaxation.entity.relax_app_model.AppLoginResponse;
import xyz.fenveza.relaxation.entity.relax_app_model.CheckLogin;
import xyz.fenveza.relaxation.entity.relax_app_model.favorites.FavoritesResponse;

/**
 * The legacy calls, in the Call style.
 */
public interface apiRest {

    @GET("home")
    Call<Data> homeData();

    @POST("legacy/device")
    Call<ResponseBody> registerDevice(@Body Map<String, String> body);

    @POST("legacy/login")
    Call<AppLoginResponse> login(@Body AppLoginRequest body);

    @GET("legacy/check-login")
    Call<CheckLogin> checkLogin(@Query("hash_id") int hashId);

    @GET("legacy/favorites")
    Call<FavoritesResponse> getFavorites(@Query("user_id") String userId);
}
