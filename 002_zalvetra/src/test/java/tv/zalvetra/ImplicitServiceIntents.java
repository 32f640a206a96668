/*
 * A Robolectric shadow of ContextImpl that, before the usual validation, makes an intent naming
 * neither a component nor a package explicit. It uses the service the package manager resolves for
 * the intent.
 */
package tv.zalvetra;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The platform that this app targets resolves an implicit service intent against the manifest;
 * Robolectric refuses one. This shadow resolves it as the platform would. Named in
 * robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ImplicitServiceIntents extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent intent) {
        if (intent.getComponent() == null && intent.getPackage() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            // If nothing resolves, the intent is left unchanged, and the superclass validation
            // decides as before.
            if (info != null) {
                intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
        }
        super.validateServiceIntent(intent);
    }
}
