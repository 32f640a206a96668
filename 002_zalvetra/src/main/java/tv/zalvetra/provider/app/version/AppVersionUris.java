/*
 * Holds the package-list URI that AppVersionContentProvider's uriMatcher maps to code 2.
 */
package tv.zalvetra.provider.app.version;

import android.net.Uri;

public interface AppVersionUris {
    Uri PACKAGES_URI = Uri.parse("content://tv.zalvetra.app.version/packages/");

}
