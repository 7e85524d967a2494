/*
 * Stand-in for the sign-in SDK of the host program, which can't be had here: plain values, and no
 * signed-in user until one is set.
 */
package com.taptap.sdk;

public class Profile {
    private final String openid;
    private final String name;

    public Profile(String openid, String name) {
        this.openid = openid;
        this.name = name;
    }

    public String getOpenid() {
        return openid;
    }

    public String getName() {
        return name;
    }
}
