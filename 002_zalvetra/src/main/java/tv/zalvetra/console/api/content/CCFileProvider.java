/*
 * Maps a content URI to a file. The first path segment picks a folder under the app's files
 * directory from a fixed table, the remaining segments name the file inside it, and the descriptor
 * is opened in the caller's mode. Only openFile does anything; the table operations answer null or
 * 0.
 */
package tv.zalvetra.console.api.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the files of CommunityContentService's folders under its content:// URIs. Games get
 * access through the URI permissions the service grants.
 */
public class CCFileProvider extends ContentProvider {
    /** First path segment of a URI to the folder it reads from, under the service's files dir. */
    private static final Map<String, String> FOLDERS = new HashMap<String, String>();

    static {
        FOLDERS.put("mod_files", "mods");
        FOLDERS.put("mod_screenshots", "mods/screenshots");
        FOLDERS.put("publish_file", "temp/mods");
        FOLDERS.put("staging_files", "mods/staging");
        FOLDERS.put("staging_screenshots", "mods/staging/screenshots");
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up; FOLDERS is filled when the class loads.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // An empty path, or a first segment that is not in FOLDERS, gives no folder and is
        // reported as a missing file.
        String folder = segments.isEmpty() ? null : FOLDERS.get(segments.get(0));
        if (folder == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(getContext().getFilesDir(), folder);
        // For example, the path mod_screenshots/abc/shot.png resolves to
        // files/mods/screenshots/abc/shot.png.
        for (String segment : segments.subList(1, segments.size())) {
            file = new File(file, segment);
        }
        if (mode.contains("w")) {
            // Writing may create the file, so missing parent folders are made first; reads leave
            // the tree untouched and fail on a missing file.
            file.getParentFile().mkdirs();
        }
        // parseMode turns a mode string such as "r", "w" or "rw" into ParcelFileDescriptor flags,
        // and it throws on strings it does not know.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
