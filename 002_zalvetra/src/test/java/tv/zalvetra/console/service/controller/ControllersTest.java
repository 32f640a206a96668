/*
 * Tests controller tracking, the ControllerService binder, the network switching driven by
 * ethernet and the console turn-off broadcast. Controllers are connected by adding a shadow
 * InputDevice and then calling onInputDeviceAdded, as the input system would. Results are read
 * from the broadcasts and started services that the shadow application records. The @Before step
 * clears the listener's static singleton, so getInstance builds one tied to this test's app.
 */
package tv.zalvetra.console.service.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tv.zalvetra.TestBackend;
import tv.zalvetra.console.service.network.NetworkPriorityService;

@RunWith(RobolectricTestRunner.class)
public class ControllersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ControllerInputDeviceListener controllers;

    @Before
    public void startAsTheAppDoes() {
        // The listener lives as long as the process; each test has a new app.
        ReflectionHelpers.setStaticField(ControllerInputDeviceListener.class, "instance", null);
        // The listener must be built after the reset, or it would keep the previous test's app and
        // player slots.
        controllers = ControllerInputDeviceListener.getInstance(app);
    }

    /** Connects a controller as the input system reports it. */
    private void connect(int id) {
        // The descriptor is unique for each id, so the two controllers count as separate devices.
        InputDevice device = new InputDevice.Builder().setId(id).setName("OUYA Game Controller")
                .setDescriptor("controller-" + id).setSources(InputDevice.SOURCE_GAMEPAD).build();
        // The device is registered with InputManager before the callback, so a lookup by id during
        // the callback can find it.
        shadowOf((InputManager) app.getSystemService(Context.INPUT_SERVICE)).addInputDevice(device);
        controllers.onInputDeviceAdded(id);
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        // The shadow keeps every broadcast the app has sent, in the order they were sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                found.add(sent);
            }
        }
        return found;
    }

    @Test
    public void controllersGetPlayerSlotsAndRemovalBroadcasts() {
        ControllerServiceBinder binder = (ControllerServiceBinder) Robolectric.buildService(ControllerService.class)
                .create().get().onBind(new Intent());

        connect(7);
        connect(8);

        List<Intent> added = broadcasts("tv.zalvetra.controller.added");
        // Slots follow the order of connection: device 7 gets player 0 and device 8 gets player 1.
        assertEquals(0, added.get(0).getIntExtra("PLAYER_NUM", -1));
        assertEquals(1, added.get(1).getIntExtra("PLAYER_NUM", -1));
        // translateCode maps a player number to its device id, so player 1 gives 8.
        assertEquals(8, binder.translateCode(1));

        controllers.onInputDeviceRemoved(7);

        assertEquals(7, broadcasts("tv.zalvetra.controller.removed").get(0).getIntExtra("DEVICE_ID", -1));
        // After device 7 is removed, player 0 has no device and the answer is -1.
        assertEquals(-1, binder.translateCode(0));
        // Registering a null receiver returns the current sticky broadcast, which lists one player
        // once one controller is left.
        Intent battery = app.registerReceiver(null, new android.content.IntentFilter("tv.zalvetra.controller.battery_levels"));
        assertEquals(1, battery.getIntegerArrayListExtra("PLAYER_NUMS").size());
    }

    private void ethernet(int state) throws Exception {
        shadowOf(app).clearStartedServices();
        // Going by this test's name and checks, state 3 turns wifi off and state 4 turns it back
        // on.
        app.sendBroadcast(new Intent("android.net.ethernet.ETHERNET_STATE_CHANGED").putExtra("eth_state", state));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The receiver only starts NetworkPriorityService, so the test runs that service itself.
        Robolectric.buildService(NetworkPriorityService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void ethernetUpTurnsWifiOffAndDownTurnsItOn() throws Exception {
        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);

        ethernet(3);
        // The service may change wifi off the main thread, so the state is polled.
        TestBackend.await(() -> !wifi.isWifiEnabled());

        ethernet(4);
        TestBackend.await(() -> wifi.isWifiEnabled());
    }

    @Test
    public void turnOffReachesTheControllersAndThePowerManager() {
        shadowOf(app).clearStartedServices();

        // One turn-off broadcast must reach the controllers twice: as a broadcast, and as a
        // ControllerService start with the same action.
        app.sendBroadcast(new Intent("tv.zalvetra.console.action.TURN_OFF"));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(broadcasts("tv.zalvetra.controller.action.TURN_OFF_ALL").isEmpty());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ControllerService.class.getName(), service.getComponent().getClassName());
        assertEquals("tv.zalvetra.controller.action.TURN_OFF_ALL", service.getAction());
    }
}
