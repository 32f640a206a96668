/*
 * Static helpers for building a File from string parts, deleting a file with logging, and
 * totalling the sizes of files in a directory tree.
 */
package tv.zalvetra.util;

import android.util.Log;

import java.io.File;

/**
 * Custom wrapper class for file utilities
 *
 */
public class FileUtils {

	private static final String logTag = FileUtils.class.getSimpleName();

	private FileUtils() { }

	/**
	 * Parts are joined with no separator, so ("/data/", "app") gives /data/app but ("/data",
	 * "app") gives /dataapp.
	 */
	public static File fileFromParts(String... pathParts) {
		StringBuilder sb = new StringBuilder();
		for(String part : pathParts) {
			sb.append(part);
		}

		return new File(sb.toString());
	}

	public static boolean deleteFile(File file) {
		if(file == null) {
			return false;
		}
		boolean deleted = file.delete();
		if(deleted) {
			Log.v(logTag, "Deleted file: " + file.toString());
		} else {
			Log.w(logTag, "Could not delete file: " + file.toString());
		}
		return deleted;
	}

	public static long directorySize(File dir) {
		if(dir == null || !dir.exists() || !dir.isDirectory()) {
			// -1 marks a null, missing or non-directory argument; an empty directory yields 0, and
			// subdirectories are summed recursively.
			return -1;
		}
		long size = 0;
		for(File cur : dir.listFiles()) {
			size += (cur.isDirectory() ? directorySize(cur) : cur.length());
		}
		return size;
	}

}
