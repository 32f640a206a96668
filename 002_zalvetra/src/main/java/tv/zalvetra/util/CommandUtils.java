package tv.zalvetra.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class CommandUtils {

	private static final String logTag = CommandUtils.class.getSimpleName();

	private CommandUtils() { } // utility class

	/*
	 * Execute a command on the command line and wait for it to finish
	 *
	 * @param commands - the command and its arguments
	 *
	 * @return true if the command returned a non-zero exit value
	 */
	public static boolean execCommand(String... commands) {
		// Stays 0 when exec or waitFor throws, so a command that could not start or was
		// interrupted also returns false.
		int returnValue = 0;
		try {
			// The first element is the program and the rest are its arguments, with no shell
			// parsing; waitFor blocks until it exits.
			Process p = new ProcessBuilder(commands).redirectErrorStream(true).start();
			// The output is read to its end, so a command cannot block on a full pipe.
			InputStream output = p.getInputStream();
			while (output.read(new byte[4096]) != -1) { }
			output.close();
			returnValue = p.waitFor();
			Log.v(logTag, "Command execution returned: " + returnValue);
		} catch (IOException e) {
			Log.e(logTag, "Caught exception: " + e.getClass().getSimpleName(), e);
		} catch (InterruptedException e) {
			Log.e(logTag, "Caught exception: " + e.getClass().getSimpleName(), e);
		}
		return (returnValue != 0);
	}

}
