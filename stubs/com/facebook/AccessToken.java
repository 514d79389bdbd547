// Stand-in for the Facebook SDK's AccessToken: the token of the stand-in sign-in.
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }
}
