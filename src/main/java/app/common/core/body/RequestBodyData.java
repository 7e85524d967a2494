/*
 * Implemented by request bodies that turn themselves into a JSON object before they are sent.
 */
package app.common.core.body;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON body of a request.
 */
public interface RequestBodyData<T> {
    JSONObject toJson() throws JSONException;
}
