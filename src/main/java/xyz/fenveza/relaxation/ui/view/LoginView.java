package xyz.fenveza.relaxation.ui.view;

import xyz.fenveza.relaxation.entity.relax_app_model.AppLoginResponse;

/**
 * A screen that signs a user in through LoginPresenter and hears how it went.
 */
public interface LoginView {

    void loginSuccess(AppLoginResponse user);

    void loginError(String msg);
}
