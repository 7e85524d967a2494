/*
 * Stand-in for the sign-in SDK of the host program, which can't be had here: plain values, and no
 * signed-in user until one is set.
 */
package com.tapsdk.bootstrap.account;

import cloud.data.CloudObject;

public class TDSUser extends CloudObject {
    private static TDSUser currentUser;

    public TDSUser(String objectId) {
        super(objectId);
    }

    public static TDSUser currentUser() {
        return currentUser;
    }

    public static void setCurrentUser(TDSUser user) {
        currentUser = user;
    }
}
