/*
 * Checks the idle decision of AttractLoopService. check sets the metrics offset so the console
 * appears to have been idle for the given number of seconds, then starts the service with the
 * attract-loop check action. After 600 idle seconds the show broadcast must be sent. After 5
 * seconds an alarm with an operation must be scheduled instead, with no show broadcast.
 */
package tv.zalvetra.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.zalvetra.TestBackend;
import tv.zalvetra.metrics.MetricsUtil;

@RunWith(RobolectricTestRunner.class)
public class AttractLoopServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void check(long idleSeconds) {
        // The offset is the nanoTime clock in whole seconds minus the idle time: at 1000 s with
        // 600 idle seconds it is 400.
        MetricsUtil.setOffset(System.nanoTime() / 1000000000L - idleSeconds);
        Robolectric.buildService(AttractLoopService.class,
                new Intent("tv.zalvetra.service.action.ATTRACT_LOOP_CHECK")).create().startCommand(0, 1);
    }

    private boolean shown() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("tv.zalvetra.action.ATTRACT_LOOP_SHOW".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsTheAttractLoopAfterTheIdleTime() throws Exception {
        check(600);

        // The service may answer after startCommand returns, so the broadcast is polled for.
        TestBackend.await(() -> shown());
    }

    @Test
    public void checksAgainLaterWhileTheConsoleIsInUse() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        check(5);

        // Polls for the alarm for the same reason; its presence alone does not prove the broadcast
        // was skipped, hence the final check.
        TestBackend.await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm().operation);
        assertFalse(shown());
    }
}
