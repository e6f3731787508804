/*
 * Declares the backend endpoints as suspend functions that Retrofit implements on apiClient's
 * instance, so each path is relative to BuildConfig.BASE_URL. Each call parses its answer with
 * Gson into the declared model; a non-2xx answer throws HttpException and a failed connection an
 * IOException, which toStatus maps to a Status. The four calls taking a JsonObject accept any
 * object converted with toJson.
 */
package xyz.fenveza.relaxation.api

import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import xyz.fenveza.relaxation.api.model.AmazonReq
import xyz.fenveza.relaxation.api.model.AppSettings
import xyz.fenveza.relaxation.api.model.ClientKey
import xyz.fenveza.relaxation.api.model.DeviceId
import xyz.fenveza.relaxation.api.model.DeviceReq
import xyz.fenveza.relaxation.api.model.DeviceReqId
import xyz.fenveza.relaxation.api.model.FacebookReq
import xyz.fenveza.relaxation.api.model.FavoritesResponse
import xyz.fenveza.relaxation.api.model.LoginId
import xyz.fenveza.relaxation.api.model.NeedsAuth
import xyz.fenveza.relaxation.api.model.NewAccountReq
import xyz.fenveza.relaxation.api.model.PlayList
import xyz.fenveza.relaxation.api.model.PlaylistReq
import xyz.fenveza.relaxation.api.model.PrivacyResponse
import xyz.fenveza.relaxation.api.model.SocialReq
import xyz.fenveza.relaxation.api.model.VideoInfo
import xyz.fenveza.relaxation.api.model.VideoInfoReq
import xyz.fenveza.relaxation.api.model.Videos
import xyz.fenveza.relaxation.api.model.request.ArticleReq
import xyz.fenveza.relaxation.api.model.request.FavoritesReq
import xyz.fenveza.relaxation.api.model.request.LoginPassReq
import xyz.fenveza.relaxation.api.model.request.LoginReq
import xyz.fenveza.relaxation.api.model.request.StoredSessionReq

/**
 * The backend, called from coroutines. A ClientKey answer carries status "ok" or "error" with a
 * message; on "ok" it may hold the client.
 */
interface Api {

    @GET("app/settings")
    suspend fun appSettings(): AppSettings

    @POST("lang")
    suspend fun getLang(@Body body: JsonObject): ClientKey

    @POST("personal-data")
    suspend fun editPersonalData(@Body body: JsonObject): ClientKey

    /**
     * Returns the nested string maps straight from Gson, with no wrapping model.
     */
    @POST("localization")
    suspend fun getLocalization(@Body body: JsonObject): Map<String, Map<String, String>>

    @POST("localization/missing")
    suspend fun getTranslated(@Body body: JsonObject): ClientKey

    @POST("device/check")
    suspend fun needsAuth(@Body body: DeviceId): NeedsAuth

    @POST("device/register")
    suspend fun registerDevice(@Body body: DeviceReq): ClientKey

    @POST("session/stored")
    suspend fun loginWithStoredSession(@Body body: StoredSessionReq): ClientKey

    @POST("login/password")
    suspend fun loginWithPassword(@Body body: LoginPassReq): ClientKey

    @POST("register")
    suspend fun register(@Body body: NewAccountReq): ClientKey

    /**
     * Email login takes two calls: the LoginId returned here is sent back to loginWithEmail, which
     * answers with the ClientKey.
     */
    @POST("login/email")
    suspend fun startLoginWithEmail(@Body body: LoginReq): LoginId

    @POST("login/email/check")
    suspend fun loginWithEmail(@Body body: LoginId): ClientKey

    @POST("login/google")
    suspend fun authGoogle(@Body body: SocialReq): ClientKey

    @POST("login/facebook")
    suspend fun authFacebook(@Body body: FacebookReq): ClientKey

    @POST("login/amazon")
    suspend fun authAmazon(@Body body: AmazonReq): ClientKey

    @POST("user/delete")
    suspend fun deleteUser(@Body body: DeviceReqId): ClientKey

    @POST("playlists")
    suspend fun getPlayLists(@Body body: PlaylistReq): PlayList

    /**
     * The id fills the path and the other three go into the query string, for example
     * playlists/3/videos?offset=0&count=20&device_id=… for offset 0 and count 20.
     */
    @GET("playlists/{id}/videos")
    suspend fun getVideosByCategory(
        @Path("id") categoryId: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int,
        @Query("device_id") deviceId: String
    ): Videos

    @POST("favorites/remove")
    suspend fun removeFromFavorites(@Body body: FavoritesReq): FavoritesResponse

    @POST("video/info")
    suspend fun videoInfo(@Body body: VideoInfoReq): VideoInfo

    @POST("article")
    suspend fun article(@Body body: ArticleReq): PrivacyResponse
}
