/*
 * Exposes one read-only setting and a write path into system properties. A query on values/<key>
 * builds a two-column cursor, and only the key isDebug yields a row, whose value encodes which
 * server environment the API client targets. An insert scans its ContentValues for keys prefixed
 * with system: and passes each stripped name and its string value to SystemPropertySetter. Config
 * is reloaded at creation so the environment checks answer from the current configuration.
 */
package tv.zalvetra.provider.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Set;

import tv.zalvetra.console.api.billing.ApiClient;
import tv.zalvetra.console.config.Config;

/**
 * ContentProvider used to write system properties and read the debug setting
 */
public class SettingsContentProvider extends ContentProvider {
    private static final int VALUE = 1;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The wildcard segment after values carries the setting name, which query reads back as
        // path segment 1.
        URI_MATCHER.addURI("tv.zalvetra.settings", "values/*", VALUE);
    }

    private static final String[] PROJECTION = new String[] {
            "name",
            "value"
    };

    private static final String IS_DEBUG = "isDebug";

    @Override
    public boolean onCreate() {
        // Make sure the config is loaded
        Config.reload();
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] strings, final String s, final String[] strings2, final String s2) {
        // Stays null for any URI that does not match, so such callers get no cursor rather than an
        // empty one.
        Cursor result = null;
        switch(URI_MATCHER.match(uri)) {
            case VALUE: {
                final String key = uri.getPathSegments().get(1);
                result = queryProperty(key);
            }
            break;
        }

        return result;
    }

    @Override
    public String getType(final Uri uri) {
        String result = null;
        switch(URI_MATCHER.match(uri)) {
            case VALUE:
                result = "vnd.android.cursor.item/tv.zalvetra.setting";
                break;
        }
        return result;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        setSystemProperties(values);
        // The URI is returned unchanged whether or not any property was set.
        return uri;
    }

    @Override
    public int delete(final Uri uri, final String s, final String[] strings) {
        /* Unused */
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String s, final String[] strings) {
        /* Unused */
        return 0;
    }

    private Cursor queryProperty(final String key) {
        final MatrixCursor cursor = new MatrixCursor(PROJECTION);
        // An unknown or null key gives a cursor with the column names but no rows.
        if(key != null) {
            // isDebug
            if(key.equals(IS_DEBUG)) {
                final MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(key);

                // Codes are 0 outside the test environment; inside it they are 2 for localhost, 3
                // for the mirror check and 1 otherwise. isLocalHost is tested first, so it wins
                // when both checks hold.
                if(ApiClient.isTestEnvironment()) {
                    if(ApiClient.isLocalHost()) {
                        row.add(2);
                    } else if(ApiClient.isNeonMirror()) {
                        row.add(3);
                    } else {
                        row.add(1);
                    }
                } else {
                    row.add(0);
                }
            }
        }
        return cursor;
    }

    private void setSystemProperties(final ContentValues values) {
        if(values != null) {
            final Set<String> keys = values.keySet();
            for(String key : keys) {
                // System Property
                if(key.startsWith("system:")) {
                    // substring(7) drops the seven characters of system:, so the key
                    // system:foo.bar sets the property foo.bar. Keys without the prefix are
                    // skipped without notice.
                    SystemPropertySetter.setProperty(key.substring(7), values.getAsString(key));
                }
            }
        }
    }
}
