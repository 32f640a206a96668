/*
 * Per-route limit for the shared client's connection pool: every route gets the same cap of 32,
 * whatever route is passed in.
 */
package tv.zalvetra.console.http;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

final class MaxConnectionsPerRoute implements ConnPerRoute {
    private static final int MAX_HOST_CONNECTIONS = 32;

    @Override
    public int getMaxForRoute(HttpRoute route) {
        return MAX_HOST_CONNECTIONS;
    }

}
