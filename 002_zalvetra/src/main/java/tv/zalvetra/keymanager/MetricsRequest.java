/*
 * Collects metric rows from a database cursor into a JSON array and posts them, together with the
 * console id and the current wall-clock time, to the events path through the AuthPostRequest base.
 * Callers add rows with addEvent until isFull reports 100 entries or the rows run out. They use
 * getEventIds to learn which row ids were included, then execute the request. Construction and
 * execution both abort with a RuntimeException unless the binder calling pid equals the pid
 * ReflectionUtils reports.
 */
package tv.zalvetra.keymanager;

import android.database.Cursor;
import android.os.Binder;
import android.util.Log;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.util.ReflectionUtils;
import tv.zalvetra.console.http.AuthPostRequest;
import tv.zalvetra.console.http.HttpResult;
import tv.zalvetra.console.http.HttpTransport;

public class MetricsRequest extends AuthPostRequest {
    /**
     * Row ids from column 0 of each added cursor row, kept in step with the events array.
     */
    private Set<Long> eventIds;
    private String consoleId;
    private JSONArray events;

    public MetricsRequest(String consoleId) {
        // Only the owning process may create metrics requests
        try {
            // Outside a binder transaction getCallingPid returns this process's own pid, so local
            // calls pass; any exception raised during the check is rethrown wrapped.
            if (Binder.getCallingPid() != ReflectionUtils.getMyPid()) {
                throw new IllegalAccessException();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        eventIds = new HashSet<Long>();
        this.consoleId = consoleId;
        events = new JSONArray();
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/events";
    }

    public boolean isFull() {
        // addEvent does not enforce this limit; it only tells callers when to stop adding.
        return events.length() >= 100;
    }

    public boolean isEmpty() {
        return events.length() == 0;
    }

    public Set<Long> getEventIds() {
        return eventIds;
    }

    /**
     * Reads columns by position: 0 is the row id, 1 the timestamp, 2 the name and 3 the data; each
     * metric also gets a new random uuid.
     */
    public void addEvent(Cursor cursor) {
        try {
            JSONObject metric = new JSONObject();
            metric.put("uuid", UUID.randomUUID());
            metric.put("timestamp", cursor.getLong(1));
            metric.put("name", cursor.getString(2));
            metric.put("data", cursor.getString(3));

            // The id is recorded only after every put has succeeded, so a JSONException leaves
            // both collections unchanged and the row is skipped with a log line.
            eventIds.add(cursor.getLong(0));
            events.put(metric);
        } catch (JSONException e) {
            Log.e("MetricsRequest", "Failed to add metric to request.");
        }
    }

    @Override
    public String getRequestBody() {
        // Parameters are added when the body is built, so current_time holds the send time in
        // epoch milliseconds.
        addParameter("events", events.toString());
        addParameter("console_id", consoleId);
        addParameter("current_time", String.valueOf(System.currentTimeMillis()));

        return super.getRequestBody();
    }

    @Override
    public HttpResult execute(HttpTransport client) throws URISyntaxException {
        // Only the owning process may send metrics requests
        try {
            if (Binder.getCallingPid() != ReflectionUtils.getMyPid()) {
                throw new IllegalAccessException();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return super.execute(client);
    }
}
