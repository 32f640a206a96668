/*
 * Provides static file helpers: finding the storage root, hashing a file to MD5 hex, extracting
 * zip archives, and copying an asset properties file into the JVM system properties.
 * getStorageDirectory works out its answer once and caches it in a static field, asking OuyaFacade
 * whether the device is OUYA hardware. unzip checks each entry's target with isWithinDirectory
 * before writing anything. loadProperties is one way to supply keys that are read elsewhere
 * through System.getProperty, such as the FORCE_OTA flag in SystemUpdateUtils.
 */
package tv.zalvetra.console.config;

import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tv.zalvetra.console.api.OuyaFacade;

public final class FileUtils {
  private static final String LOG_TAG = "FileUtils";

  /**
   * Cached result of getStorageDirectory. It is null until the first call fills it; after that the
   * lookup is never repeated.
   */
  private static String storageDirectory = null;

  public static String getStorageDirectory()
  {
    if (storageDirectory == null) {
      // On OUYA hardware the path comes from a platform class found by reflection. Each reflection
      // failure is logged and leaves storageDirectory null, which triggers the fallback below.
      if (OuyaFacade.getInstance().isOuyaHardware()) {
        try {
          Class<?> clazz = Class.forName("android.os.OuyaEnvironment");
          Method method = clazz.getMethod("getInternalStorageDirectory");
          File dir = (File)method.invoke(null);

          storageDirectory = dir.getAbsolutePath();
        } catch (ClassNotFoundException e) {
          Log.e(LOG_TAG, "ClassNotFoundException", e);
        } catch (NoSuchMethodException e) {
          Log.e(LOG_TAG, "NoSuchMethodException", e);
        } catch (InvocationTargetException e) {
          Log.e(LOG_TAG, "InvocationTargetException", e);
        } catch (IllegalAccessException e) {
          Log.e(LOG_TAG, "IllegalAccessException", e);
        }

        if (storageDirectory == null) {
          // Fall back to /sdcard.
          Log.w(LOG_TAG, "Falling back to internal directory of /sdcard");
          storageDirectory = "/sdcard";
        }
      } else {
        storageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
      }
    }
    return storageDirectory;
  }

  /**
   * Reads the file in 1024-byte chunks into an MD5 digest and returns 32 lowercase hex characters.
   * The stream is closed in the finally block even when reading throws.
   */
  public static String computeMd5(File target) 
    throws IOException, NoSuchAlgorithmException
  {
    final InputStream input = new FileInputStream(target);

    try {
      MessageDigest digester = MessageDigest.getInstance("MD5");
      byte[] bytes = new byte[1024];

      for (int byteCount = input.read(bytes);
          byteCount > 0;
          byteCount = input.read(bytes)) {
        digester.update(bytes, 0, byteCount);
      }

      byte[] digest = digester.digest();
      
      // BigInteger drops leading zeros, so a digest that starts with byte 0x0f gives only 31 hex
      // digits. %32s left-pads it with a space, and the replace turns that space into '0',
      // restoring the fixed width.
      return String.format("%32s", new BigInteger(1, digest).toString(16))
          .replace(' ', '0');
    } finally {
      input.close();
    }
  }

  /**
   * Unzip the zip bundle into the given directory.
   *
   * @param destination Directory to unzip content of zip bundle into.
   * @param source Zip bundle containing content to unzip.
   * @return True if unzip successful.
   */
  public static boolean unzip(File destination, File source) {
    return unzip(destination, source, null);
  }

  /**
   * Unzip the zip bundle into the given directory.
   *
   * @param destination Directory to unzip content of zip bundle into.
   * @param source Zip bundle containing content to unzip.
   * @param onlyEntry Name of the only entry to extract, or null for all.
   * @return True if unzip successful.
   */
  public static boolean unzip(File destination, File source, String onlyEntry) {
    // Stays false unless the whole archive is read without an IOException. A file that cannot be
    // opened is only logged and does not change the result.
    boolean success = false;

    Log.d(LOG_TAG, "Unzipping " + source + " to " + destination);

    try {
      ZipEntry entry;
      FileInputStream inputStream = new FileInputStream(source);
      ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
      byte[] bytes = new byte[1024];

      while ((entry = zipInputStream.getNextEntry()) != null) {
        String name = entry.getName();
        if (onlyEntry == null || onlyEntry.equals(name)) {
          File file = new File(destination, name);
          // Skips an entry whose canonical target lies outside destination, for example a name
          // containing ../, rather than writing it.
          if (!isWithinDirectory(destination, file)) {
            Log.e(LOG_TAG, "Skipping entry outside " + destination + ": " + name);
            continue;
          }
          if (entry.isDirectory()) {
            Log.d(LOG_TAG, "Creating directory " + file);
            file.mkdirs();
          } else {
            try {
              // Creates the parent directories first, so a file listed before its directory entry,
              // or with no directory entry at all, can still be written.
              file.getParentFile().mkdirs();
              FileOutputStream fileOutput = new FileOutputStream(file);
              int count;
              try {
                // read returns -1 at the end of the current entry, not the end of the archive, so
                // this loop copies exactly one entry.
                while ((count = zipInputStream.read(bytes)) != -1) {
                  fileOutput.write(bytes, 0, count);
                }
              } finally {
                fileOutput.close();
              }
            } catch (FileNotFoundException e) {
              Log.e(LOG_TAG, "Unable to open " + file, e);
            }
            zipInputStream.closeEntry();
          }
        }
      }
      zipInputStream.close();
      success = true;
    } catch(IOException e) {
      // Any IOException ends the extraction and returns false, including one from the canonical
      // path lookup in isWithinDirectory. Files already written stay on disk.
      e.printStackTrace();
    }

    return success;
  }

  /**
   * Compares canonical paths, which resolve .. segments and symbolic links. The trailing separator
   * on the prefix stops a sibling such as /data/appx from matching /data/app. The directory itself
   * counts as inside.
   */
  private static boolean isWithinDirectory(File directory, File file) throws IOException {
    String directoryPath = directory.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    String prefix = directoryPath.endsWith(File.separator)
        ? directoryPath : directoryPath + File.separator;
    return filePath.equals(directoryPath) || filePath.startsWith(prefix);
  }

  /**
   * Copies every key from an asset properties file into the system properties, replacing existing
   * values. Returns false only when the asset is missing. Other IOExceptions propagate after the
   * stream is closed.
   */
  public static boolean loadProperties(Resources resources, String path)
    throws IOException
  {
    boolean success;

    try {
      final InputStream inputStream = resources.getAssets().open(path);

      try {
        final Properties properties = new Properties();
        properties.load(inputStream);

        for(String name : properties.stringPropertyNames()) {
          System.setProperty(name, properties.getProperty(name));
        }

        success = true;
      } finally {
        inputStream.close();
      }
    } catch (FileNotFoundException ex) {
      Log.e(LOG_TAG, "Unable to find properties file at path " + path);
      success = false;
    }

    return success;
  }
}
