package xyz.fenveza.relaxation.entity.relax_app_model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson answer of the legacy login: the signed-in user under a single "user" key.
 */
public class AppLoginResponse {

    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }
}
