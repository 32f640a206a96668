package tv.zalvetra.console.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;

import tv.zalvetra.console.internal.IapServiceDefinition;
import tv.zalvetra.console.internal.IapServiceStub;

/** OuyaFacade provides an interface for app developers to query for execution environment
 * and Ouya-specific features.
 */
public class OuyaFacade
    implements
        ServiceConnection {
    private static final String[] valueKeys = new String[] { "value" };
    private static final String[] propertyKeys = new String[] { "property_name", "value" }; 

    /** Singleton facade instance. */
    private static OuyaFacade instance = new OuyaFacade();
    static DeviceInfo deviceInfo;
    private static boolean warnedNotOuya = false;

    Handler handler;
    
    private IapServiceDefinition service;
    private boolean connected;

    @SuppressWarnings("unused")
    private HashMap<Class<?>, Boolean> classCache;

    private ActivityResultListener delegate;

    /** Package-private constructor; use getInstance() for the shared instance. */
    OuyaFacade() {
        // The no-argument Handler binds to the Looper of the constructing thread. Because the
        // singleton is built when the class loads, that thread must already have a Looper or
        // construction throws.
        this.handler = new Handler();
        this.classCache = new HashMap<Class<?>, Boolean>();

        String msg = "ODK version number: "+10001337;
        Log.v("OUYAF", msg);        

        // The default listener keeps delegate non-null, so handleActivityResult can call it
        // without a check.
        delegate = new NoOpActivityResultListener(this);
    }

    /** Please use OuyaFacade.getInstance() to get a reference to this. */
    public static OuyaFacade getInstance() {
        return instance;
    }

    /** Reads the device info from the sticky broadcast; only a found broadcast is cached. */
    public static DeviceInfo getDeviceInfo(Context context)
    {
        // Once cached, later calls return the cache and never look at context, so a null context
        // throws only before the first successful read.
        if (deviceInfo == null) {
            if (context != null) {
                IntentFilter filter = new IntentFilter("tv.zalvetra.DEVICE_INFO_ACTION");
                // A null receiver registers nothing and just returns the current sticky intent.
                // Null means the broadcast has not been sent, and that result is not cached, so
                // the next call tries again.
                Intent sticky = context.registerReceiver(null, filter);
                if (sticky == null) {
                    return new DeviceInfo(false, "unknown", DeviceType.UNKNOWN);
                } else {
                    boolean supported = sticky.getBooleanExtra("SUPPORTED_DEVICE", false);
                    String deviceName = sticky.getStringExtra("DEVICE_NAME");
                    String deviceEnumName = sticky.getStringExtra("DEVICE_ENUM");
                    DeviceType deviceEnum = DeviceType.UNKNOWN;
                    try {
                        // valueOf throws for a null or unrecognized name, which leaves UNKNOWN.
                        deviceEnum = DeviceType.valueOf(deviceEnumName);
                    } catch (Exception e) {
                        Log.w("OUYAF", "Error looking up deviceEnum for: "+deviceEnumName);
                    }
                    deviceInfo = new DeviceInfo(supported, deviceName, deviceEnum);
                }
            } else {
                throw new RuntimeException("Must provide a valid context");
            }
        }
        return deviceInfo;
    }

    /** Returns true if the device name matches Ouya hardware; warns once otherwise. */
    public boolean isOuyaHardware() {
        boolean result = "cardhu".equals(Build.DEVICE) || "ouya_1_1".equals(Build.DEVICE);
        // The flag is static, so the warning is logged at most once per process.
        if (!result && !warnedNotOuya) {
            warnedNotOuya = true;
            String msg = "Not running on Ouya hardware: "+Build.DEVICE;  
            Log.w("OUYAF", msg);
        }
        return result;
    }

    /** Returns true if the device is supported by ODK. */
    public static boolean isOuyaDevice(Context context) {
        if (context != null) {
            // Unlike getDeviceInfo, this rejects a null context even when the info is already
            // cached.
            return getDeviceInfo(context).isSupported();            
        }
        throw new RuntimeException("Must provide a valid context");
    }

    /** Marks the activity test result, otherwise delegates the activity result to the listener. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match. data must then be non-null, since it is modified in place.
        if (requestCode == 10011002 && resultCode == 10011002) {
            data.putExtra("tv.zalvetra.activity_test_data", true); 
            return true;
        } 
        return delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.service = IapServiceStub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Dropping the binder keeps calls from reaching a dead service.
        this.service = null;
        this.connected = false;
    }
}
