/*
 * Holds a gamer's username, email, founder flag and uuid, read from a JSON object.
 */
package tv.zalvetra.console.api.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple JSON data binding for common user information
 */
public class GamerInfo {

    public String username;
    public String email;
    public boolean founder;
    public String uuid;

    GamerInfo(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

    /**
     * Every key is required: getString or getBoolean throws JSONException when a key is missing,
     * and any fields read before it stay set.
     */
    public void parse(JSONObject jsonObject) throws JSONException {
        username = jsonObject.getString("username");
        email = jsonObject.getString("email");
        founder = jsonObject.getBoolean("founder");
        uuid = jsonObject.getString("uuid");

    }

}
