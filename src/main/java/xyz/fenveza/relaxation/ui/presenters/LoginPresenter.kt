/*
 * Runs the legacy login call for an e-mail, password and name. It reports to the LoginView either
 * the response body or an error text.
 */
package xyz.fenveza.relaxation.ui.presenters

import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import xyz.fenveza.relaxation.api.apiClient
import xyz.fenveza.relaxation.api.apiRest
import xyz.fenveza.relaxation.api.model.ClientKey
import xyz.fenveza.relaxation.entity.relax_app_model.AppLoginRequest
import xyz.fenveza.relaxation.entity.relax_app_model.AppLoginResponse
import xyz.fenveza.relaxation.entity.relax_app_model.LoginUser
import xyz.fenveza.relaxation.ui.view.LoginView

/**
 * Signs a user in through the legacy login call and tells the view how it went.
 */
class LoginPresenter(private val view: LoginView) {

    private val api: apiRest = apiClient.getClient().create(apiRest::class.java)

    /** An empty password signs in by e-mail alone. */
    fun loginUser(email: String?, password: String?, name: String?) {
        api.login(AppLoginRequest(LoginUser(email, password, name))).enqueue(object : Callback<AppLoginResponse> {
            override fun onResponse(call: Call<AppLoginResponse>, response: Response<AppLoginResponse>) {
                val body = response.body()
                // A 2xx answer with no body is reported as an error, not a success.
                if (response.isSuccessful && body != null) {
                    view.loginSuccess(body)
                } else {
                    // For an error answer, the body is read as ClientKey JSON. Its message goes to
                    // the view, or the HTTP reason phrase when there is no message.
                    val error = response.errorBody()?.charStream()?.let { Gson().fromJson(it, ClientKey::class.java) }
                    view.loginError(error?.message ?: response.message())
                }
            }

            override fun onFailure(call: Call<AppLoginResponse>, t: Throwable) {
                // Network failures report the throwable's message, or its toString when it has
                // none.
                view.loginError(t.message ?: t.toString())
            }
        })
    }
}
