package com.facebook;

import java.util.Date;

/**
 * Stand-in for the Facebook SDK (a sign-in service whose HTTP client does not run on this host's
 * JVM): the current access token of the process. Facebook's login flow is not rebuilt; a token
 * comes in through setCurrentAccessToken.
 */
public final class AccessToken {
    private static AccessToken current;
    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
