package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for the Facebook SDK's login manager: logging out forgets the current token. */
public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
