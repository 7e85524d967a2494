/*
 * Stand-in for the sign-in SDK of the host program, which can't be had here: plain values, and no
 * signed-in user until one is set.
 */
package com.taptap.sdk.tracker.event;

public class AuthorizationBackEvent {
    private final String authorizationType;

    public AuthorizationBackEvent(String authorizationType) {
        this.authorizationType = authorizationType;
    }

    public String getAuthorizationType() {
        return authorizationType;
    }
}
