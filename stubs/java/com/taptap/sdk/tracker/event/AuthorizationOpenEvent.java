/*
 * Stand-in for the sign-in SDK of the host program, which can't be had here: plain values, and no
 * signed-in user until one is set.
 */
package com.taptap.sdk.tracker.event;

public class AuthorizationOpenEvent {
    private final String authorizationType;

    public AuthorizationOpenEvent(String authorizationType) {
        this.authorizationType = authorizationType;
    }

    public String getAuthorizationType() {
        return authorizationType;
    }
}
