// Stand-in for the Facebook SDK's LoginManager: signs the fixed test user in and out.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.Profile;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public LoginResult logIn() {
        Profile.setCurrentProfile(new Profile("1000001", "Test User"));
        return new LoginResult(new AccessToken("stand-in-token"));
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
