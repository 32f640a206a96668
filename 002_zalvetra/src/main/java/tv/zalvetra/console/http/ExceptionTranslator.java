/*
 * Replaces exception messages that point to lost connectivity with a user-facing message, and
 * leaves all other exceptions unchanged. translateException dispatches on type to
 * translateIoException or translateRuntimeException. Both ask getNewExceptionString for
 * replacement text. When text comes back, they build a new exception of the same base type that
 * carries that text and the original's cause. RequestDispatcher uses it when a result callback
 * throws.
 */
package tv.zalvetra.console.http;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import tv.zalvetra.R;
import tv.zalvetra.console.config.Config;

public class ExceptionTranslator {
    private static final String TAG = ExceptionTranslator.class.getSimpleName();

    public static Exception translateException(Exception exception, Context context) {
        // Checked exceptions that are not IOException fall through both branches and are returned
        // as given.
        if (exception instanceof IOException) {
            exception = translateIoException((IOException)exception, context);
        } else if (exception instanceof RuntimeException) {
            exception = translateRuntimeException((RuntimeException)exception, context);
        }
        return exception;
    }

    public static IOException translateIoException(IOException exception, Context context) {
        String newException = getNewExceptionString(exception, context);
        if (newException != null) {
            // The replacement is always a plain IOException whose cause is the original's cause
            // rather than the original itself, so a check for a specific IOException subclass will
            // not match it.
            exception = new IOException(newException, exception.getCause());
        }
        return exception;
    }

    public static RuntimeException translateRuntimeException(RuntimeException exception, Context context) {
        String newException = getNewExceptionString(exception, context);
        if (newException != null) {
            exception = new RuntimeException(newException, exception.getCause());
        }
        return exception;
    }

    private static String getNewExceptionString(Exception exception, Context context) {
        // A null context is logged with a stack trace but not rejected; the method carries on and
        // falls back to the built-in English text below.
        if (context == null) {
            Log.e(TAG, "Null context passed to getNewExceptionString.");
            new Exception().printStackTrace();
        }

        String newExceptionString = null;

        String exceptionString = exception.getMessage();
        String checkForUrl = Config.getOuyaServerUrl().replace("https://", "");
        if (exceptionString == null) {
            Log.w(TAG, "Exception message is null.  Exception type is: " + exception.getClass().getName());
        }
        // Two cases match: a host-resolution failure that names the configured server, or any
        // message containing Connection timed out. A resolution failure for some other host, or a
        // null message, yields no translation.
        if (exceptionString != null && ((exceptionString.contains("Unable to resolve host") &&
                exceptionString.contains(checkForUrl))
                || exceptionString.contains("Connection timed out"))) {
            Log.d(TAG, "Converting raw IOException message to user-facing message, was: " + exception.getMessage());
            newExceptionString = "Looks like your Internet connection isn\u2019t playing nice. Please double check your Ethernet and Wi-Fi settings, then give it another shot. We\u2019re happy to wait.";
            if (context != null) {
                // With a context, the localized string resource takes the place of the built-in
                // English text.
                newExceptionString = context.getString(R.string.unable_to_resolve_host_user_facing);
            }
        }

        // null tells both translate methods to return the exception they were given.
        return newExceptionString;
    }

}
