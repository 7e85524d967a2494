/*
 * Holds a game client's id and token together with the signed-in user's session token, and turns
 * them into the JSON body of a request.
 */
package app.common.core.body;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Announces a game client and its signed-in user to a module's server.
 */
public class ClientRequestBody implements RequestBodyData<ClientRequestBody> {
    private final String clientId;
    private final String clientToken;
    private final String sessionToken;

    public ClientRequestBody(String clientId, String clientToken, String sessionToken) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.sessionToken = sessionToken;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // A null field is left out of the body, because JSONObject.put with a null value removes
        // the key.
        return new JSONObject().put("client_id", clientId).put("client_token", clientToken)
                .put("session_token", sessionToken);
    }
}
