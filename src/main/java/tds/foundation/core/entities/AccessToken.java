/*
 * Immutable wrapper around one token string, fixed at construction.
 */
package tds.foundation.core.entities;

/**
 * The signed-in user's session token.
 */
public class AccessToken {
    public final String token;

    public AccessToken(String token) {
        this.token = token;
    }
}
