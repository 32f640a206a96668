/*
 * Throws in debug builds when called on a thread named main; release builds skip the check.
 */
package tv.zalvetra.util;

import tv.zalvetra.console.config.Config;

/**
 * Custom wrapper class for threading utilities
 *
 */
public class ThreadUtils {

	public static void assertNotOnMainThread() {
		if (Config.isDebug() && "main".equals(Thread.currentThread().getName())) {
			throw new IllegalThreadStateException("Method running on main thread when it shouldn't be");
		}
	}

}
