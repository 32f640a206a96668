/*
 * Tests the favorites interface the launcher uses. Add, is-favorite, get and remove are all
 * ordered broadcasts, and their answers come back in the result extras that a final receiver
 * reads. When a favorite is added without a title, the app starts FavoritesFillerService. The test
 * runs that service so it can fetch the title from the store backend and store it in
 * FavoritesDatabase.
 */
package tv.zalvetra.console.service.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.zalvetra.Bindings;
import tv.zalvetra.TestBackend;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.service.store.StoreService;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends an ordered favorites broadcast, as the launcher does, and returns the result extras. */
    private Bundle ask(Intent intent) {
        // The anonymous receiver can only pass its result out through a final holder such as this
        // array.
        final Bundle[] result = new Bundle[1];
        // The call has no permission, this final receiver, the default scheduler, RESULT_CANCELED
        // as the starting code, and no starting data or extras.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                // getResultExtras(true) makes an empty Bundle when no receiver set one, so a
                // delivered broadcast never yields null.
                result[0] = getResultExtras(true);
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        // Delivery happens on the main looper, and result stays null unless the looper is idled
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private static AppDescription app(String packageName, String title) throws Exception {
        JSONObject json = new JSONObject().put("packageName", packageName);
        // Leaving the title out models an incomplete description that the filler must complete.
        if (title != null) {
            json.put("title", title);
        }
        return new AppDescription(json);
    }

    @Test
    public void addIsFavoriteGetAndRemove() throws Exception {
        ask(new Intent("tv.zalvetra.console.action.ADD_FAVORITE").putExtra("appDescription", app("com.example.one", "One")));
        ask(new Intent("tv.zalvetra.console.action.ADD_FAVORITE").putExtra("appDescription", app("com.example.two", "Two")));

        assertTrue(ask(new Intent("tv.zalvetra.console.action.IS_FAVORITE").putExtra("packageName", "com.example.one")).getBoolean("favorite"));
        ArrayList<AppDescription> all = ask(new Intent("tv.zalvetra.console.action.GET_FAVORITES")).getParcelableArrayList("favorites");
        // The list comes back newest first: two was added after one.
        assertEquals("com.example.two", all.get(0).getPackageName());
        assertEquals("com.example.one", all.get(1).getPackageName());

        ask(new Intent("tv.zalvetra.console.action.REMOVE_FAVORITE").putExtra("packageName", "com.example.one"));
        // After removal, the answer for the same package is false.
        assertFalse(ask(new Intent("tv.zalvetra.console.action.IS_FAVORITE").putExtra("packageName", "com.example.one")).getBoolean("favorite"));
    }

    @Test
    public void addWithoutTitleIsCompletedFromTheStore() throws Exception {
        // Makes StoreService bindable, so the filler service can query it.
        Bindings.bindable(StoreService.class);
        backend.signIn(backend.server.addGamer("gamer", "gamer@example.com", "secret"));
        backend.server.addApp("com.example.puzzle", "Puzzle", "1.0", 10);

        shadowOf(app).clearStartedServices();
        ask(new Intent("tv.zalvetra.console.action.ADD_FAVORITE").putExtra("appDescription", app("com.example.puzzle", null)));
        // The add broadcast started the filler, and the test runs it by hand.
        Intent filler = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FavoritesFillerService.class, filler).create().startCommand(0, 1);

        // A new database instance reads what the filler stored, and the filler may finish later,
        // so this is polled.
        TestBackend.await(() -> "Puzzle".equals(new FavoritesDatabase(app).getFavorites().get(0).getTitle()));
    }
}
