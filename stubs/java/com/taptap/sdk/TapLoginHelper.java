/*
 * Stand-in for the sign-in SDK of the host program, which can't be had here: plain values, and no
 * signed-in user until one is set.
 */
package com.taptap.sdk;

public class TapLoginHelper {
    private static Profile currentProfile;

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}
