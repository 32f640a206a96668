/*
 * Checks the receiver for the exit-game action. A broadcast carrying a ComponentName under
 * "component" leads to a scheduled alarm, and firing that alarm makes the activity manager kill
 * the background processes of a package. Two exits are sent back to back, and the package killed
 * is the one from the later broadcast. A broadcast without the extra schedules nothing.
 */
package tv.zalvetra.console.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ExitGameReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void exitGameSetsAnAlarmWhoseTimeoutKillsTheLatestPackage() {
        app.sendBroadcast(new Intent("tv.zalvetra.intent.action.EXIT_GAME")
                .putExtra("component", new ComponentName("com.example.earlier", "com.example.earlier.Main")));
        app.sendBroadcast(new Intent("tv.zalvetra.intent.action.EXIT_GAME")
                .putExtra("component", new ComponentName("com.example.game", "com.example.game.Main")));
        // Both broadcasts are delivered only when the main looper is idled, so the alarm is
        // inspected after this.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // fireAlarm sends the alarm's pending intent; the following idle lets its receiver run.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow records the last package passed to killBackgroundProcesses.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void exitGameWithoutComponentDoesNothing() {
        app.sendBroadcast(new Intent("tv.zalvetra.intent.action.EXIT_GAME"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(alarms.getNextScheduledAlarm());
    }
}
