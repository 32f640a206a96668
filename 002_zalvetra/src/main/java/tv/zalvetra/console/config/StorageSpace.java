/*
 * Measures a filesystem path with StatFs and decides whether that path is on separate external
 * storage. getStorageInfo turns block counts into byte totals. For any path that
 * isOnExternalStorage rejects, it takes a fixed reserve off the writable figure, which is the only
 * figure getAvailableBytes returns. isOnExternalStorage canonicalizes the path and prefix-matches
 * it against the external root, resolved once and cached in a static field.
 */
package tv.zalvetra.console.config;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * This class provides the ability to get storage information regarding 
 * the internal and external storage locations
 *
 */
public class StorageSpace {
  private static final String TAG = "StorageSpace";
  /**
   * Cached canonical external root; left null after an IOException, so the next call tries again.
   */
  private static String externalRootPath;
  private static final Method errnoMethod;
  static {
    Method method = null;
    try {
      method = android.os.StatFs.class.getDeclaredMethod("errno");
    } catch (NoSuchMethodException e) {
      Log.e(StorageSpace.TAG, "StatFs does not have an 'errno' method!");
    }
    errnoMethod = method;
  }


  /**
   * Returns true if the given path is on the primary external storage location
   */
  public static boolean isOnExternalStorage(String path) {

    // Resolving symlinks and .. segments makes both sides of the prefix test real paths; if that
    // fails the original string is compared.
    path = StorageSpace.getCanonicalPath(path);
    if(StorageSpace.isExternalStorageMounted()) {
      String externalRootPath = StorageSpace.getExternalRootPath();
      if(externalRootPath != null && path.startsWith(externalRootPath)) {
        return true;
      }
    }
    return false;
  }

  private static String getExternalRootPath() {
    if(StorageSpace.externalRootPath == null) {
      try {
        StorageSpace.externalRootPath = Environment.getExternalStorageDirectory().getCanonicalPath();
      } catch (IOException e) {
        Log.e(StorageSpace.TAG, "Error getting the canonical external directory", e);
        StorageSpace.externalRootPath = null;
      }
    }
    return StorageSpace.externalRootPath;
  }

  private static boolean isExternalStorageMounted() {
    // Emulated external storage is backed by internal storage, so it counts as internal here and
    // still gets the reserve.
    boolean externalStorageEmulated = Environment.isExternalStorageEmulated();
    boolean externalStorageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    return !externalStorageEmulated && externalStorageMounted;
  }

  public static long getAvailableBytes(Context context, String path) {
    return StorageSpace.getStorageInfo(context, path).availableBytes;
  }

  public static StorageInfo getStorageInfo(Context context, String path) {
    StorageInfo storageInfo;
    StatFs stats = new StatFs(path);

    // Held as long so the products below use long arithmetic; 4096-byte blocks times 1,000,000
    // blocks is 4,096,000,000, beyond int range.
    long blockSize = stats.getBlockSize();
    storageInfo = new StorageInfo();
    storageInfo.totalBytes = stats.getBlockCount() * blockSize;
    storageInfo.freeBytes = stats.getAvailableBlocks() * blockSize;
    storageInfo.usedBytes = storageInfo.totalBytes - storageInfo.freeBytes;
    storageInfo.availableBytes = storageInfo.freeBytes;
    if(!StorageSpace.isOnExternalStorage(path)) {
      //Keep a reserve free on internal storage
      storageInfo.availableBytes -= 1024 * 1024 * 512;
      storageInfo.availableBytes -= 104857600L;
    }
    return storageInfo;
  }

  private static String getCanonicalPath(String path) {
    try {
      File file = new File(path);
      path = file.getCanonicalPath();
    } catch (IOException e) {
      Log.e(StorageSpace.TAG, "Unable to get canonical path", e);
    }
    return path;
  }
}
