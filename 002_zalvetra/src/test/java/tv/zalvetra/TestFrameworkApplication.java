package tv.zalvetra;

import android.content.pm.PackageManager;

import org.robolectric.Shadows;

/**
 * FrameworkApplication as an installed app starts: with the permissions that its manifest asks for
 * granted, which Robolectric leaves to the test. Named in robolectric.properties.
 */
public class TestFrameworkApplication extends FrameworkApplication {
    @Override
    public void onCreate() {
        try {
            Shadows.shadowOf(this).grantPermissions(getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
