/*
 * Checks RequestDispatcher's plain and authenticated entry points against the test backend. Each
 * test passes a request, the response class to parse into, and a Recorder. Calls that reach the
 * server finish on their own schedule, so those tests wait on the recorder's done flag before
 * reading result or errorCode. The last test shows a refusal that is delivered before any traffic
 * is sent, without waiting.
 */
package tv.zalvetra.console.api.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.zalvetra.TestBackend;
import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.store.AppDetails;
import tv.zalvetra.console.api.store.AppDetailsRequest;
import tv.zalvetra.console.api.store.AppDetailsResponse;
import tv.zalvetra.console.api.store.Tag;
import tv.zalvetra.console.api.store.TagListRequest;
import tv.zalvetra.console.api.store.TagListResponse;

@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /** Records what reaches a callback. */
    static class Recorder<T> extends ApiCallback<T> {
        T result;
        Integer errorCode;
        boolean done;

        @Override
        public void onSuccess(T value) {
            result = value;
            done = true;
        }

        @Override
        public void onError(int code, String message, Bundle data) {
            errorCode = code;
            done = true;
        }

        @Override
        public void onComplete() {
            done = true;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resultFromTheServerReachesTheCallback() throws Exception {
        backend.server.addApp("com.example.one", "One", "1.0", 10, "puzzle");
        // The tags are puzzle twice and racing once, so the two results expected below are the
        // distinct tags rather than three tag uses.
        backend.server.addApp("com.example.two", "Two", "1.0", 10, "puzzle", "racing");
        final Recorder<List<Tag>> callback = new Recorder<List<Tag>>();

        RequestDispatcher.executeRequest(context, new TagListRequest(), TagListResponse.class, callback);

        TestBackend.await(() -> callback.done);
        assertNull(callback.errorCode);
        assertEquals(2, callback.result.size());
    }

    @Test
    public void serverErrorReachesTheFailurePathWithItsCode() throws Exception {
        final Recorder<AppDetails> callback = new Recorder<AppDetails>();

        // No app with the id "missing" exists on the backend, so the server answers with an error
        // and its code, 4004 here, is handed to onError.
        RequestDispatcher.executeRequest(context, new AppDetailsRequest("missing", "console"),
                AppDetailsResponse.class, callback);

        TestBackend.await(() -> callback.done);
        assertEquals(Integer.valueOf(4004), callback.errorCode);
    }

    @Test
    public void authenticatedRequestWithoutAccountFailsWithNoAccount() throws Exception {
        final Recorder<AppDetails> callback = new Recorder<AppDetails>();

        RequestDispatcher.executeAuthenticatedRequest(context, new AppDetailsRequest("any", "console"),
                AppDetailsResponse.class, callback);

        // Checked with no wait: the refusal reaches the callback before
        // executeAuthenticatedRequest returns.
        assertEquals(Integer.valueOf(2000), callback.errorCode);
        // An empty request log shows the refused call never reached the server.
        assertEquals(0, backend.server.log.size());
    }
}
