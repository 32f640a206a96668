/*
 * A ContentProvider in which every operation is a no-op. onCreate reports success so the provider
 * loads, query, getType and insert return null, and delete and update report zero rows.
 */
package tv.zalvetra.syncadapter.theme;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The theme sync's authority, tv.zalvetra.app.theme, which a sync adapter needs a provider for. The
 * theme itself travels by broadcast, so the provider holds no data.
 */
public class ThemeProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Callers get a null cursor, not an empty one, so any code that queries this authority has
        // to handle null.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
