package xyz.fenveza.relaxation.ui.presenters

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent.inject
import xyz.fenveza.relaxation.FireTV.SubscriptionRecord
import xyz.fenveza.relaxation.MyApplication
import xyz.fenveza.relaxation.Provider.PrefManager
import xyz.fenveza.relaxation.api.Api
import xyz.fenveza.relaxation.api.AppRest
import xyz.fenveza.relaxation.api.model.AmazonReq
import xyz.fenveza.relaxation.api.model.Client
import xyz.fenveza.relaxation.api.model.ClientKey
import xyz.fenveza.relaxation.api.model.DeviceId
import xyz.fenveza.relaxation.api.model.DeviceReq
import xyz.fenveza.relaxation.api.model.FacebookReq
import xyz.fenveza.relaxation.api.model.LoginId
import xyz.fenveza.relaxation.api.model.NewAccountReq
import xyz.fenveza.relaxation.api.model.Resources
import xyz.fenveza.relaxation.api.model.SocialReq
import xyz.fenveza.relaxation.api.model.Status
import xyz.fenveza.relaxation.api.model.toStatus
import xyz.fenveza.relaxation.api.model.request.LoginPassReq
import xyz.fenveza.relaxation.api.model.request.LoginReq
import xyz.fenveza.relaxation.api.model.request.StoredSessionReq
import xyz.fenveza.relaxation.entity.relax_app_model.User
import xyz.fenveza.relaxation.util.PrefService

/**
 * Registers this device with the backend and signs the user in: by the stored session, password,
 * e-mail link, Google, Facebook or Amazon. A client in the answer becomes the app's User, stored
 * with PrefManager. Network failures come back as INTERNET_CONNECTION_ERROR.
 */
class AuthPresenter(val context: Context) {

    private val apiRest: Api = AppRest().api()
    private val prefService: PrefService by inject(PrefService::class.java)

    /** Registers the device unless the backend already knows it (always when forced). */
    fun auth(force: Boolean): LiveData<Resources<Boolean>> = liveData {
        emit(request(false) {
            val deviceId = prefService.deviceId
            if (force || deviceId == 0L || !apiRest.needsAuth(DeviceId(deviceId)).isAuth) {
                val key = apiRest.registerDevice(
                    DeviceReq(
                        devUid = prefService.deviceToken,
                        firebaseToken = PrefManager(context).getString("TOKEN_USER")
                    )
                )
                if (key.status != "ok") return@request Resources(false, Status.ERROR)
                prefService.deviceId = key.clientId ?: 0L
                prefService.openKey = key.openKey ?: 0L
                prefService.privateKey = key.privateKey
                key.client?.let { signIn(it) }
            }
            Resources(true, Status.SUCCESS)
        })
    }

    /**
     * Renews the session of this device, sending the subscriptions it holds: the given Play token
     * (else the stored Play purchase) and Amazon receipt. The data tells whether the user is paid.
     */
    fun loginWithStoredSession(
        googlePurchaseToken: String?,
        amazonReceiptId: String?,
        rokuSubscription: String?
    ): LiveData<Resources<Boolean>> = liveData {
        emit(request(false) {
            val key = apiRest.loginWithStoredSession(
                StoredSessionReq(
                    prefService.deviceId.toString(),
                    googlePurchaseToken ?: storedGoogleToken(),
                    amazonReceiptId?.let { listOf(SubscriptionRecord.fromReceiptId(it)) },
                    rokuSubscription
                )
            )
            val client = key.client ?: return@request Resources(false, Status.ERROR)
            Resources(signIn(client).paid > 0, Status.SUCCESS)
        })
    }

    /** "ok" once signed in, else the backend's error text. */
    fun loginWithPassword(login: String, sha1Pass: String): LiveData<Resources<String>> = liveData {
        emit(request(null) {
            Resources(answer(apiRest.loginWithPassword(passwordRequest(login, sha1Pass))), Status.SUCCESS)
        })
    }

    /** Creates the account, then signs in with it: "ok", else the backend's error text. */
    fun registerWithPassword(login: String, sha1Pass: String, name: String): LiveData<Resources<String>> =
        liveData {
            emit(request(null) {
                val created = apiRest.register(NewAccountReq(prefService.deviceId, login, sha1Pass, name))
                if (created.status != "ok") return@request Resources(created.message, Status.SUCCESS)
                Resources(answer(apiRest.loginWithPassword(passwordRequest(login, sha1Pass))), Status.SUCCESS)
            })
        }

    /** Asks the backend to e-mail a sign-in link; the answer identifies the pending login. */
    fun startLoginWithEmail(email: String): LiveData<Resources<LoginId>> = liveData {
        emit(request(null) {
            Resources(
                apiRest.startLoginWithEmail(LoginReq(prefService.deviceId.toString(), email, storedGoogleToken())),
                Status.SUCCESS
            )
        })
    }

    /**
     * True once the link was opened and the user is signed in; until then false, after a pause,
     * so that callers polling again do not flood the backend.
     */
    fun loginWithEmail(loginId: LoginId): LiveData<Resources<Boolean>> = liveData {
        val result = request(false) {
            Resources(apiRest.loginWithEmail(loginId).client?.let { signIn(it) } != null, Status.SUCCESS)
        }
        if (result.data != true) withContext(Dispatchers.IO) { delay(POLL_PAUSE_MS) }
        emit(result)
    }

    fun authGoogle(idToken: String): LiveData<Resources<Boolean>> = liveData {
        emit(request(false) {
            signedIn(apiRest.authGoogle(SocialReq(prefService.deviceId, idToken, storedGoogleToken())))
        })
    }

    fun authFacebook(fbAccessToken: String): LiveData<Resources<Boolean>> = liveData {
        emit(request(false) {
            signedIn(apiRest.authFacebook(FacebookReq(prefService.deviceId, fbAccessToken, storedGoogleToken())))
        })
    }

    fun authAmazon(amazonUserId: String, records: List<SubscriptionRecord>?): LiveData<Resources<Boolean>> =
        liveData {
            emit(request(false) {
                signedIn(apiRest.authAmazon(AmazonReq(prefService.deviceId, amazonUserId, records)))
            })
        }

    private fun passwordRequest(login: String, sha1Pass: String) =
        LoginPassReq(prefService.deviceId.toString(), login, sha1Pass, storedGoogleToken())

    private fun answer(key: ClientKey): String? = key.client?.let { signIn(it); "ok" } ?: key.message

    private fun signedIn(key: ClientKey): Resources<Boolean> =
        key.client?.let { signIn(it); Resources(true, Status.SUCCESS) } ?: Resources(false, Status.ERROR)

    private fun signIn(client: Client): User {
        val user = User(client)
        User.storeUser(PrefManager(context), user)
        MyApplication.getInstance().setUser(user)
        return user
    }

    /** The token of the Play purchase stored by storeGoogleSubs, if any. */
    private fun storedGoogleToken(): String? =
        prefService.googleSubs?.let { Purchase(it, "").purchaseToken }

    private suspend fun <T> request(failed: T?, block: suspend () -> Resources<T>): Resources<T> =
        try {
            block()
        } catch (e: Exception) {
            Log.e(TAG, "request failed: $e")
            Resources(failed, e.toStatus())
        }

    companion object {
        const val TAG = "AuthPresenter"
        private const val POLL_PAUSE_MS = 1000L
    }
}
