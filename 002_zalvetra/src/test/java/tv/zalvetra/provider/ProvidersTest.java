/*
 * Four providers are covered: per-caller user data, the settings provider that reports environment
 * values and copies "system:"-prefixed keys into system properties, the out-of-box provisioned
 * flag, and call() methods of the controller data provider. Callers are impersonated by mapping a
 * uid to a package and setting Binder's calling uid; the user data test switches identity between
 * writes and reads to show that rows are kept apart by caller.
 */
package tv.zalvetra.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import tv.zalvetra.TestBackend;
import tv.zalvetra.console.config.SystemProperties;

/** The content providers, through the content resolver as other apps reach them. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Both steps are needed for a provider to resolve the calling package from Binder's calling
     * uid; the identity stays in force until the next call to this method.
     */
    private void callAs(int uid, String packageName) {
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);
        ShadowBinder.setCallingUid(uid);
    }

    private static String value(Cursor cursor) {
        // A query with no matching row yields null, as in the second app's read below; the cursor
        // is closed in every case.
        String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("value")) : null;
        cursor.close();
        return value;
    }

    @Test
    public void userDataIsKeptPerApp() {
        Uri highScore = Uri.parse("content://tv.zalvetra.userdata/settings/high_score");
        ContentValues values = new ContentValues();
        values.put("value", "9000");

        callAs(10001, "com.example.one");
        resolver.insert(highScore, values);
        // The insert and the query name the same key through the path and through the
        // property_name selection.
        assertEquals("9000", value(resolver.query(highScore, null, "property_name = ?", new String[] { "high_score" }, null)));

        callAs(10002, "com.example.two");
        // Same URI and selection under uid 10002: the row written as com.example.one is not
        // visible, so value returns null.
        assertEquals(null, value(resolver.query(highScore, null, "property_name = ?", new String[] { "high_score" }, null)));
    }

    @Test
    public void settingsAnswerTheEnvironmentAndSetSystemProperties() {
        Cursor debug = resolver.query(Uri.parse("content://tv.zalvetra.settings/values/isDebug"), null, null, null, null);
        assertTrue(debug.moveToFirst());
        // The config points at the stand-in on this machine: the local test environment.
        assertEquals(2, debug.getInt(1));

        ContentValues values = new ContentValues();
        // Only keys prefixed "system:" become system properties, with the prefix removed: this one
        // sets persist.zalvetra.safe_zone to "5", while not_a_system_key must not come out as "1".
        values.put("system:persist.zalvetra.safe_zone", "5");
        values.put("not_a_system_key", "1");
        resolver.insert(Uri.parse("content://tv.zalvetra.settings/values/any"), values);
        assertEquals("5", SystemProperties.get("persist.zalvetra.safe_zone", null));
        assertFalse("1".equals(SystemProperties.get("not_a_system_key", null)));
    }

    @Test
    public void provisionedFlagRoundTrips() {
        Uri status = Uri.parse("content://tv.zalvetra.oobe.status.provider/values");
        ContentValues values = new ContentValues();
        values.put("device_provisioned", 1);

        // An update of the values URI stores the flag; the following query returns it as one row
        // with the key in column 0 and the value in column 1.
        resolver.update(status, values, null, null);

        Cursor cursor = resolver.query(status, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("device_provisioned", cursor.getString(0));
        assertEquals(1, cursor.getInt(1));
    }

    @Test
    public void controllerDataAnswersRemapAndButtonImages() throws Exception {
        Uri controllers = Uri.parse("content://tv.zalvetra.controllerdata");

        // The remap answer is a JSON string under "button_remap"; the name of its first alias
        // entry is checked.
        Bundle remap = resolver.call(controllers, "get_button_remap_json", null, null);
        JSONObject device = new JSONObject(remap.getString("button_remap"));
        assertEquals("OUYA", device.getJSONArray("alias").getJSONObject(0).getString("name"));

        Bundle images = resolver.call(controllers, "get_button_images", null, null);
        String a = String.valueOf(KeyEvent.KEYCODE_BUTTON_A);
        // The images bundle is keyed by the keycode as a decimal string, holding an
        // AssetFileDescriptor there and a label under the key plus "_name": for KEYCODE_BUTTON_A,
        // which is 96, the keys are "96" and "96_name".
        ParcelFileDescriptor image = ((android.content.res.AssetFileDescriptor) images.getParcelable(a)).getParcelFileDescriptor();
        assertNotNull(image);
        assertEquals("O", images.getString(a + "_name"));

        // An unknown method name gives a null bundle instead of an exception.
        assertEquals(null, resolver.call(controllers, "no_such_call", null, null));
    }
}
