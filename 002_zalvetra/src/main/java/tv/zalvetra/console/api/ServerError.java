/*
 * Parses a server error object into an integer code, a message and an optional map from each data
 * key to an array of strings. It throws JSONException when code or message is missing or cannot be
 * converted.
 */
package tv.zalvetra.console.api;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServerError {

	int code;
	String message;
	Map<String, String[]> data;

	ServerError(final JSONObject json) throws JSONException {
		parse(json);
	}

	void parse(final JSONObject json) throws JSONException {
		code = json.getInt("code");
		message = json.getString("message");
		
		// Without a "data" key the map stays null, and ApiCallback's toBundle then produces an
		// empty bundle.
		if (json.has("data")) {
			JSONObject jsonData = json.getJSONObject("data");
			data = new HashMap<String, String[]>(jsonData.length());
			
			Iterator<String> i = jsonData.keys();
			while(i.hasNext()) {
				String hash = i.next();
				
				String[] messageArray;
				
				Object messageData = jsonData.get(hash);
				// Keys whose value is JSON null are left out. An array such as ["a",1] becomes
				// {"a","1"}, and a single value such as 5 becomes {"5"}.
				if (messageData != JSONObject.NULL) {
                    if (messageData instanceof JSONArray) {
                        JSONArray messageList = (JSONArray)messageData;
                        messageArray = new String[messageList.length()];
                        
                        for (int j = 0; j < messageList.length(); j++) {
                            messageArray[j] = messageList.get(j).toString();
                        }
                    } else {
                        messageArray = new String[] { messageData.toString() };
                    }

                    data.put(hash, messageArray);
                }
			}
		}
	}

}
