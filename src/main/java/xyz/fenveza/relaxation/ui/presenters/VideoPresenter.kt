/*
 * Wraps the backend's catalogue calls in LiveData. Each public method runs one suspend call
 * through request, which emits a Resources with SUCCESS, or with null data and the status
 * e.toStatus gives when the call throws. Every call returns a new LiveData, so each call makes a
 * new request, and all four requests carry the PrefService device id.
 */
package xyz.fenveza.relaxation.ui.presenters

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import org.koin.java.KoinJavaComponent.inject
import xyz.fenveza.relaxation.api.Api
import xyz.fenveza.relaxation.api.AppRest
import xyz.fenveza.relaxation.api.model.FavoritesResponse
import xyz.fenveza.relaxation.api.model.PlayList
import xyz.fenveza.relaxation.api.model.PlaylistReq
import xyz.fenveza.relaxation.api.model.Resources
import xyz.fenveza.relaxation.api.model.Status
import xyz.fenveza.relaxation.api.model.toStatus
import xyz.fenveza.relaxation.api.model.Video
import xyz.fenveza.relaxation.api.model.VideoInfo
import xyz.fenveza.relaxation.api.model.VideoInfoReq
import xyz.fenveza.relaxation.api.model.request.FavoritesReq
import xyz.fenveza.relaxation.util.PrefService

/**
 * The catalogue: the playlists of the home screen, more videos of a playlist, removal from the
 * favourites and a video's details.
 */
class VideoPresenter(val context: Context) {

    private val apiRest: Api = AppRest().api()
    private val prefService: PrefService by inject(PrefService::class.java)

    fun getPlayLists(): LiveData<Resources<PlayList>> = request {
        apiRest.getPlayLists(PlaylistReq(deviceId = prefService.deviceId))
    }

    /**
     * The playlist's first `limit` videos, paired with the position of the home row that asked for
     * them.
     */
    fun getVideosByCategory(categoryId: Int, position: Int, limit: Int): LiveData<Resources<Pair<List<Video>, Int>>> =
        request {
            // The offset is always 0: a row asking for 40 gets the first 40 videos again, not the
            // next page.
            val videos = apiRest.getVideosByCategory(categoryId, 0, limit, prefService.deviceId.toString()).videos
            // The position travels with the videos, so the caller can tell which row they belong
            // to.
            Pair(videos, position)
        }

    fun removeFromFavorites(videoId: Int): LiveData<Resources<FavoritesResponse>> = request {
        apiRest.removeFromFavorites(FavoritesReq(prefService.deviceId.toString(), videoId))
    }

    fun getVideoInfo(videoId: Long): LiveData<Resources<VideoInfo>> = request {
        apiRest.videoInfo(VideoInfoReq(id = videoId, deviceId = prefService.deviceId.toString()))
    }

    private fun <T> request(call: suspend () -> T): LiveData<Resources<T>> {
        return liveData {
            try {
                // The block runs when the LiveData becomes active, as the liveData builder does.
                emit(Resources(call(), Status.SUCCESS))
            } catch (e: Exception) {
                Log.e(TAG, "request failed: $e")
                emit(Resources(null, e.toStatus()))
            }
        }
    }

    companion object {
        const val TAG = "VideoPresenter"
    }
}
