package tv.zalvetra.console.config;

/**
 * Plain holder filled by StorageSpace.getStorageInfo; its fields are package-private.
 */
class StorageInfo {
  //Total size of the volume. totalBytes = usedBytes + freeBytes
  long totalBytes;
  //Bytes in the available blocks of the volume
  long freeBytes;
  //Used space: totalBytes less freeBytes
  long usedBytes;
  //Space available to write: freeBytes, less a reserve on internal storage
  long availableBytes;
}
