/*
 * Sends the legacy checkLogin call for a hash id and passes the Retrofit outcome to the listener
 * the object was built with.
 */
package xyz.fenveza.relaxation.ui.presenters

import android.content.Context
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import xyz.fenveza.relaxation.api.apiClient
import xyz.fenveza.relaxation.api.apiRest
import xyz.fenveza.relaxation.entity.relax_app_model.CheckLogin

/**
 * Asks the legacy backend whether the user has confirmed the e-mail, and hands the answer to the
 * listener.
 */
class CheckLoginRequest(context: Context, private val listener: RequestListener<CheckLogin>) {

    interface RequestListener<T> {
        fun onResponse(response: Response<T>)
        fun onFailure(errorMsg: String)
    }

    private val api: apiRest = apiClient.getClient().create(apiRest::class.java)

    fun checkLogin(hashId: Int) {
        api.checkLogin(hashId).enqueue(object : Callback<CheckLogin> {
            override fun onResponse(call: Call<CheckLogin>, response: Response<CheckLogin>) {
                // Every HTTP response is passed on, error codes included, so the listener must
                // check isSuccessful.
                listener.onResponse(response)
            }

            override fun onFailure(call: Call<CheckLogin>, t: Throwable) {
                // Falls back to the throwable's toString when it has no message, so the listener
                // always gets a non-null text.
                listener.onFailure(t.message ?: t.toString())
            }
        })
    }
}
