package xyz.fenveza.relaxation.entity.relax_app_model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson request body of the legacy login, sent inside AppLoginRequest: an empty password asks to
 * sign in by e-mail.
 */
public class LoginUser {

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    @SerializedName("name")
    private String name;

    public LoginUser(String email, String password, String name) {
        this.email = email;
        this.password = password;
        this.name = name;
    }
}
