/*
 * An immutable holder of three strings, set once in the constructor and read back through
 * package-private getters. Nothing here checks or decodes them.
 */
package tv.zalvetra.keymanager;

/**
 * A request payload sealed by EncryptionHelper: the RSA-encrypted AES key, the IV and the
 * ciphertext, each Base64-encoded.
 */
class EncryptedPayload {
    private final String key;
    private final String iv;
    private final String blob;

    EncryptedPayload(String key, String iv, String blob) {
        this.key = key;
        this.iv = iv;
        this.blob = blob;
    }

    String getKey() {
        return key;
    }

    String getIv() {
        return iv;
    }

    String getBlob() {
        return blob;
    }
}
