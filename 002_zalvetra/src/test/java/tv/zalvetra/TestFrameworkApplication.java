/*
 * Before the real onCreate runs, grants every permission the package requests and registers the
 * DownloadsProvider class under its authority, so the application starts with both in place.
 */
package tv.zalvetra;

import android.content.pm.PackageManager;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import platform.DownloadsProvider;

/**
 * FrameworkApplication as an installed app starts: with the permissions that its manifest asks for
 * granted, which Robolectric leaves to the test, and the platform's downloads provider in place.
 * Named in robolectric.properties.
 */
public class TestFrameworkApplication extends FrameworkApplication {
    @Override
    public void onCreate() {
        try {
            Shadows.shadowOf(this).grantPermissions(getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            // The package queried is this app's own, so a missing package stops startup instead of
            // continuing without permissions.
            throw new IllegalStateException(e);
        }
        // The platform's downloads provider, which the host lacks: the stand-in from stubs/.
        Robolectric.setupContentProvider(DownloadsProvider.class, DownloadsProvider.AUTHORITY);
        super.onCreate();
    }
}
