/*
 * Deletes the current device's account on the backend. When the backend confirms, it signs the app
 * out locally, and the result is published as LiveData.
 */
package xyz.fenveza.relaxation.ui.presenters

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.facebook.login.LoginManager
import org.koin.java.KoinJavaComponent.inject
import xyz.fenveza.relaxation.MyApplication
import xyz.fenveza.relaxation.api.Api
import xyz.fenveza.relaxation.api.AppRest
import xyz.fenveza.relaxation.api.model.DeviceReqId
import xyz.fenveza.relaxation.entity.relax_app_model.User
import xyz.fenveza.relaxation.util.PrefService

class SettingsPresenter(val context: Context) {

    private val apiRest: Api = AppRest().api()
    private val prefService: PrefService by inject(PrefService::class.java)

    /**
     * Deletes the account signed in on this device; on success the app is signed out. Emits
     * whether the backend deleted it.
     */
    fun deleteUser(): LiveData<Boolean> {
        return liveData {
            try {
                // The account is identified only by the device id kept in PrefService.
                val answer = apiRest.deleteUser(DeviceReqId(prefService.deviceId))
                // Any status other than "ok" emits false and leaves the local sign-in untouched.
                if (answer.status != "ok") {
                    Log.e(TAG, "deleteUser ${answer.message}")
                    emit(false)
                    return@liveData
                }
                // Local state is cleared only after the backend has confirmed: first the stored
                // user, then the application's user, then the Facebook session.
                User.storeUser(prefService, null)
                MyApplication.getInstance().setUser(null)
                LoginManager.getInstance().logOut()
                emit(true)
            } catch (e: Exception) {
                // Any exception, whether from the call or from the sign-out steps, emits false.
                Log.e(TAG, "deleteUser $e")
                emit(false)
            }
        }
    }

    companion object {
        const val TAG = "SettingsPresenter"
    }
}
