/*
 * Process-wide holder of an RSA key pair that is generated on demand, registered with the server,
 * and then used to decrypt, encrypt and sign. Requests go to a KeyRequestThread started with the
 * singleton. generateKey sets generating, stores the new pair and uploads its public key through
 * the first account's auth token; RetryKeyCallback then clears generating and either retries or
 * drops the pair. decrypt, encrypt and sign poll generating every 100 ms before using the pair,
 * and return null when no pair exists.
 */
package tv.zalvetra.keymanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class KeyManager {
    private static final KeyManager INSTANCE = new KeyManager();
    /**
     * Volatile so the worker thread, callbacks and crypto callers see changes without locking. It
     * is set by generateKey and cleared by RetryKeyCallback.
     */
    volatile boolean generating = false;
    private final KeyRequestThread keyThread;
    /**
     * Stored as soon as it is generated, before the server has accepted it.
     */
    volatile KeyPair keyPair;

    public static KeyManager getInstance() {
        return INSTANCE;
    }

    private KeyManager() {
        this.keyThread = new KeyRequestThread(this);
        this.keyThread.start();
    }

    /**
     * A key that is already present completes the listener at once on the calling thread, so the
     * listener must then be non-null. Otherwise the request is queued, and the worker thread
     * checks keyPair again.
     */
    public void requestKey(Context context, KeyCallback listener) {
        if (this.keyPair == null) {
            synchronized (this) {
                if (this.keyPair == null) {
                    enqueueRequest(context, listener);
                    return;
                }
            }
        }
        listener.onComplete();
    }

    /**
     * Queues without checking keyPair; the worker still completes at once if a pair exists when it
     * gets to the request.
     */
    public void enqueueRequest(Context context, KeyCallback listener) {
        this.keyThread.enqueue(new KeyRequest(context, listener));
    }

    public void clearKeyPair() {
        this.keyPair = null;
    }

    void generateKey(Context context, KeyCallback listener, int retries) throws NoSuchAlgorithmException {
        this.generating = true;
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        keyGen.initialize(1024);
        this.keyPair = keyGen.generateKeyPair();
        // With retries 3 and every upload failing, including when no account exists,
        // RetryKeyCallback calls back here with 2, 1 and 0. Four pairs are therefore generated
        // before the listener sees the error.
        reportPublicKey(context, this.keyPair.getPublic(), new RetryKeyCallback(this, listener, retries, context));
    }

    private void reportPublicKey(Context context, PublicKey k, KeyCallback listener) {
        // Base64 flags of 0 wrap lines and end with a newline, so the closing marker starts on its
        // own line.
        String publicKeyPem = String.format("-----BEGIN PUBLIC KEY-----\n%s-----END PUBLIC KEY-----\n", new Object[]{Base64.encodeToString(k.getEncoded(), 0)});
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("tv.zalvetra.account.v1");
        if (accounts == null || accounts.length == 0) {
            if (listener != null) {
                listener.onError(2000, "No OUYA accounts are present");
                return;
            }
            return;
        }
        String username = accounts[0].name;
        String password = accountManager.getPassword(accounts[0]);
        // Uses only the first account. false turns off the failure notification, and the null
        // handler delivers AuthTokenCallback on the main thread.
        accountManager.getAuthToken(accounts[0], "tv.zalvetra.account.v1", Bundle.EMPTY, false, new AuthTokenCallback(this, listener, username, password, publicKeyPem, context), null);
    }

    byte[] decrypt(byte[] message) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] plaintext = null;
        Cipher packageCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
        // Wait for any key generation in progress
        while (this.generating) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        if (this.keyPair == null) {
            Log.e("KeyManager", "Key is not available for decryption. Aborting");
        } else {
            packageCipher.init(2, this.keyPair.getPrivate());
            plaintext = packageCipher.doFinal(message);
        }
        return plaintext;
    }

    byte[] encrypt(byte[] message) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        byte[] ciphertext = null;
        Cipher packageCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
        while (this.generating) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        if (this.keyPair == null) {
            Log.e("KeyManager", "Key is not available for encryption. Aborting");
        } else {
            try {
                // Mode 1 is Cipher.ENCRYPT_MODE, here used with the private key. Any exception
                // from init or doFinal is swallowed and null is returned.
                packageCipher.init(1, this.keyPair.getPrivate());
                ciphertext = packageCipher.doFinal(message);
            } catch (Exception e2) {
            }
        }
        return ciphertext;
    }

    /**
     * Waits like decrypt, then produces a SHA-256 RSA signature with the private key, or null with
     * a log entry when there is no pair.
     */
    public byte[] sign(byte[] message) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        byte[] signature = null;
        Signature signer = Signature.getInstance("SHA256WithRSA");
        while (this.generating) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        if (this.keyPair == null) {
            Log.e("KeyManager", "Key is not available for signing. Aborting.");
        } else {
            signer.initSign(this.keyPair.getPrivate());
            signer.update(message);
            signature = signer.sign();
        }
        return signature;
    }
}
