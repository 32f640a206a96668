/*
 * Drives CCDialogActivity, which shows the rating, flag and unpublished screens for a mod, with a
 * signed-in gamer and a mod held on the community backend. open starts the activity with a type
 * extra (0 for rating and 1 for flag in these tests) and the mod, then returns the dialog it
 * shows. Server replies come later, so tests search the latest dialog's view tree for an expected
 * string and then check the backend's ratings and flags maps. The reply dialog replaces the one
 * clicked, which is why each poll looks the latest dialog up again.
 */
package tv.zalvetra.console.api.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.CommunityEndpoints;
import tv.zalvetra.Bindings;
import tv.zalvetra.R;
import tv.zalvetra.TestBackend;
import tv.zalvetra.console.service.store.StoreService;
import tv.zalvetra.console.ui.RateButton;

/** The rate, flag and unpublished screens that the content service opens for a game. */
@RunWith(RobolectricTestRunner.class)
public class CCDialogActivityTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer.Gamer gamer;
    private CommunityEndpoints.Mod held;

    @Before
    public void signIn() {
        gamer = backend.server.addGamer("player", "player@example.com", "secret");
        backend.signIn(gamer);
        Bindings.bindable(StoreService.class);

        // The mod exists only on the backend; open sends an OuyaMod carrying its uuid and package,
        // so the activity's calls land on this entry.
        held = new CommunityEndpoints.Mod();
        held.game = "com.example.game";
        held.content = new byte[] {1};
        held.fields.put("title", "Caves");
        backend.server.community.mods.put(held.uuid, held);
    }

    /** Opens the screen of the given type for the held mod, as the service's rate and flag calls do. */
    private Dialog open(int type, boolean published) {
        OuyaMod mod = new OuyaMod();
        mod.setUUID(held.uuid);
        mod.setPackage(held.game);
        mod.setTitle("Caves");
        mod.setPublished(published);
        // setup takes the activity through create, start and resume, so its dialog is already
        // showing when the latest one is fetched.
        Robolectric.buildActivity(CCDialogActivity.class,
                new Intent(app, CCDialogActivity.class).putExtra("type", type).putExtra("mod", mod)).setup();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; views that are
     * neither a matching TextView nor a ViewGroup give false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void awaitMessage(int message) throws Exception {
        String text = app.getString(message);
        // Looks up the latest dialog on every poll, because the message appears in a new dialog
        // rather than in the one clicked.
        TestBackend.await(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    @Test
    public void starsAreSentAsTheRating() throws Exception {
        Dialog dialog = open(0, true);
        assertEquals(app.getString(R.string.cc_rate_message, "Caves"),
                ((TextView) dialog.findViewById(R.id.cc_rate_message)).getText().toString());
        ((RateButton) dialog.findViewById(R.id.cc_rate_stars)).setStars(4);
        dialog.findViewById(R.id.cc_rate_accept).performClick();

        awaitMessage(R.string.cc_rating_thanks_message);
        assertEquals(Integer.valueOf(4), held.ratings.get(gamer.uuid));
    }

    @Test
    public void aRatingAnsweredAfterTheUserLeftShowsNoFurtherDialog() throws Exception {
        Dialog dialog = open(0, true);
        ((RateButton) dialog.findViewById(R.id.cc_rate_stars)).setStars(3);
        dialog.findViewById(R.id.cc_rate_accept).performClick();
        // Cancelling right after the click leaves the request running after the user has left the
        // screen.
        dialog.cancel();

        TestBackend.await(() -> held.ratings.containsKey(gamer.uuid));
        // After the rating reaches the server, the main looper is drained 50 times with 10 ms
        // pauses, about half a second, so any late reply has its chance to post a dialog.
        for (int i = 0; i < 50; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The latest dialog is still the cancelled one, so the late answer opened nothing.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateWithoutStarsShowsTheRatingError() throws Exception {
        // No stars are set, so accepting leads to the error message and nothing is recorded in
        // ratings.
        open(0, true).findViewById(R.id.cc_rate_accept).performClick();

        awaitMessage(R.string.cc_rating_error_message);
        assertTrue(held.ratings.isEmpty());
    }

    @Test
    public void flagIsSentOnceAndASecondIsRefused() throws Exception {
        open(1, true).findViewById(R.id.cc_flag_accept).performClick();
        awaitMessage(R.string.cc_flag_thanks_message);
        assertEquals(1, held.flags.size());

        // A second flag from the same gamer on the same mod is turned down, and the flag count
        // stays at one.
        open(1, true).findViewById(R.id.cc_flag_accept).performClick();
        awaitMessage(R.string.cc_flag_error_already_flagged_message);
        assertEquals(1, held.flags.size());
    }

    @Test
    public void unpublishedModOnlyShowsTheNotice() throws Exception {
        Dialog dialog = open(1, false);

        // An unpublished mod gets no flag accept button even when type 1 is asked for; its only
        // button closes the dialog.
        assertNull(dialog.findViewById(R.id.cc_flag_accept));
        dialog.findViewById(R.id.cc_unpublished_accept).performClick();
        assertFalse(dialog.isShowing());
    }
}
