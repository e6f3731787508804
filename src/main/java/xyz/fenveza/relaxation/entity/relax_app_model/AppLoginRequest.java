/*
 * Wraps one LoginUser so that Gson writes it under the JSON key "user", giving a request body
 * shaped like {"user": {...}}; the setter can replace it after construction.
 */
package xyz.fenveza.relaxation.entity.relax_app_model;

import com.google.gson.annotations.SerializedName;

public class AppLoginRequest {

    @SerializedName("user")
    private LoginUser user;

    public AppLoginRequest(LoginUser user){
        this.user=user;
    }

    public void setUser(LoginUser user){
        this.user = user;
    }

    public LoginUser getUser(){
        return user;
    }

    @Override
    public String toString(){
        return 
            "AppLoginRequest{" + 
            "user = '" + user + '\'' +
            "}";
        }
}
