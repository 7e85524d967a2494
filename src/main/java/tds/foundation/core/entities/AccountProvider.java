/*
 * Contract through which modules read the current user: the user's fields arrive asynchronously as
 * a Single of a map, while the token is returned directly.
 */
package tds.foundation.core.entities;

import app.common.core.reactive.Single;

import java.util.Map;

/**
 * The signed-in user, as a module asks for it: the user's fields ("user_id", ...) and token.
 */
public interface AccountProvider {
    Single<Map<String, String>> getUserInfo();

    AccessToken getAccessToken();
}
