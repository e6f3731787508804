package xyz.fenveza.relaxation.entity.relax_app_model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson answer of the legacy check-login: logged is 1 once the user has confirmed the e-mail.
 */
public class CheckLogin {

    @SerializedName("logged")
    private int logged;

    public int getLogged() {
        return logged;
    }
}
