/*
 * Unchecked error carrying an int code, a description and a message, where the message also
 * becomes the Throwable message. toJson emits only the code and the message, the latter under
 * error_description; description is reachable only through its field. On a JSONException the
 * partly filled object is still returned.
 */
package app.error;

import org.json.JSONException;
import org.json.JSONObject;

public class BootstrapException extends RuntimeException {

    public final int code;
    public final String description;
    public final String message;

    public BootstrapException(int code, String description, String message) {
        super(message);
        this.code = code;
        this.description = description;
        this.message = message;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("error_description", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
