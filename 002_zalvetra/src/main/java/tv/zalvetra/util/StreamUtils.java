/*
 * Static helpers that read a stream or file into a UTF-8 string, write a string to a file, and
 * flush or close resources. IOExceptions are logged instead of thrown, so callers may receive
 * partial data rather than an exception.
 */
package tv.zalvetra.util;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {

	private static final String logTag = StreamUtils.class.getSimpleName();

	private StreamUtils() { }

	public static String readStream(InputStream stream) {
		return readStreamLines(stream, false);
	}

	/**
	 * readLine drops line terminators. Input "a\r\nb" gives "ab", or "a\nb\n" when newlines is
	 * true, which adds a final newline even if the input had none. The stream is not closed here.
	 */
	public static String readStreamLines(InputStream stream, boolean newlines) {
		StringBuilder buffer = new StringBuilder();

		try {
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 4096);
			String currentLine;

			while ((currentLine = bufferedReader.readLine()) != null) {
				buffer.append(currentLine);
				if (newlines) {
					buffer.append('\n');
				}
			}
		} catch (IOException e) {
			Log.e(logTag, "Caught exception: " + e.getClass().getSimpleName(), e);
		}
		return buffer.toString();
	}

	public static void closeQuietly(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			Log.e(logTag, "Caught exception: " + e.getClass().getSimpleName(), e);
		}
	}

	public static void flushAndClose(Flushable f) {
		try {
			if (f != null) {
				f.flush();
			}
		} catch (IOException e) {
			Log.e(logTag, "Caught exception: " + e.getClass().getSimpleName(), e);
		} finally {
			// Close still runs when flush fails. f is cast to Closeable, so it must implement both
			// interfaces; null is a no-op in each step.
			closeQuietly((Closeable)f);
		}
	}

	public static String readFile(File file) {
		StringBuilder buffer = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

			char[] charBuffer = new char[8192];
			int count = -1;
			// read returns -1 at end of file, ending the loop. A missing file or a read error
			// leaves whatever was buffered, possibly an empty string.
			while((count = reader.read(charBuffer, 0, charBuffer.length)) > 0) {
				buffer.append(charBuffer, 0, count);
			}
		} catch (IOException e) {
			// Return whatever was read so far
		} finally {
			closeQuietly(reader);
		}
		return buffer.toString();
	}

	public static void writeFile(String data, File file) {
		BufferedOutputStream stream = null;
		try {
			// FileOutputStream truncates an existing file before the write.
			stream = new BufferedOutputStream(new FileOutputStream(file));
			byte[] readBuffer = data.getBytes("UTF-8");
			stream.write(readBuffer);

		} catch (IOException e) {
			Log.e(logTag, "Caught exception: " + e.getClass().getSimpleName(), e);
		} finally {
			flushAndClose(stream);
		}
	}
}
