/*
 * Sends metric events to a content provider as a name plus one space-separated key=value string,
 * and keeps a clock offset in seconds.
 */
package tv.zalvetra.metrics;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class MetricsUtil {

	private static Uri eventUri = Uri.parse("content://tv.zalvetra.metrics/event/");
	private static String tag = "MetricsUtil";
	private static long offset;
	
	public static void logMetric(Context context, String metric, String... args) {
		// An odd argument count throws inside buildValues, outside the try, so it reaches the
		// caller; insert failures below are only logged.
		ContentValues values = buildValues(metric, args);
		try {
			context.getContentResolver().insert(eventUri, values);
		} catch (Exception ex) {
			Log.e(tag, "Error logging metric: " + ex.getMessage());
		}
	}
	
	public static long getElapsed(Context context) {
		// Whole seconds of the monotonic clock minus the offset, which is 0 until setOffset is
		// called; e.g. 5.5e9 ns with offset 2 gives 3.
		return (System.nanoTime() / 1000000000L) - offset;
	}
	
	public static void setOffset(long offset) {
		MetricsUtil.offset = offset;
	}
	
	private static ContentValues buildValues(String metric, String ... args) {
		// Args are key, value pairs: ("a","1","b","2") yields data "a=1 b=2".
		if(args.length % 2 == 1) throw new RuntimeException("Invalid number of metrics args");
		
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < args.length; i+=2) {
			if (i != 0) {
				builder.append(" ");
			}
			builder.append(args[i]);
			builder.append("=");
			builder.append(args[i+1]);
		}
		
		ContentValues values = new ContentValues();
		values.put("name", metric);
		values.put("data", builder.toString());
		return values;
	}
}
