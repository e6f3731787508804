package xyz.fenveza.relaxation.ui.presenters

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import xyz.fenveza.relaxation.Utils.LocaleManager
import xyz.fenveza.relaxation.api.Api
import xyz.fenveza.relaxation.api.AppRest
import xyz.fenveza.relaxation.api.model.PrivacyResponse
import xyz.fenveza.relaxation.api.model.request.ArticleReq

class PrivacyPresenter(val context: Context) {

    private val apiRest: Api = AppRest().api()

    /** The terms of service in the app language; null when they could not be loaded. */
    val termOfService: LiveData<PrivacyResponse?> = article(TERMS_OF_SERVICE)

    /** The privacy policy in the app language; null when it could not be loaded. */
    val privacyPolicy: LiveData<PrivacyResponse?> = article(PRIVACY_POLICY)

    private fun article(name: String): LiveData<PrivacyResponse?> {
        return liveData {
            try {
                emit(apiRest.article(ArticleReq(name, LocaleManager.getAppLang(context))))
            } catch (e: Exception) {
                Log.e(TAG, "article $name $e")
                emit(null)
            }
        }
    }

    companion object {
        const val TAG = "PrivacyPresenter"
        const val PRIVACY_POLICY = "privacy_policy"
        const val TERMS_OF_SERVICE = "terms_of_service"
    }
}
