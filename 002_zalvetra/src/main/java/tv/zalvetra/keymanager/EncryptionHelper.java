/*
 * Converts between plain strings and an envelope of three Base64 fields: an AES key wrapped by the
 * KeyManager singleton, a 16-byte IV, and AES/CBC/PKCS5 ciphertext of UTF-8 text. encrypt makes a
 * fresh random key and IV on each call, wraps the key with KeyManager.encrypt and returns the
 * three encodings in an EncryptedPayload. decrypt reads the same fields from a JSONObject, unwraps
 * the key with KeyManager.decrypt and reverses the cipher. Both methods are static and keep no
 * state of their own.
 */
package tv.zalvetra.keymanager;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.text.ParseException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptionHelper
{
    static public String decrypt(JSONObject obj) throws UnsupportedEncodingException,
        InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
        NoSuchProviderException, ParseException, BadPaddingException, IllegalBlockSizeException,
        NoSuchPaddingException, JSONException
    {
        // Both key and iv are required; the ciphertext field is checked separately below, and each
        // of these failures raises the same ParseException at offset 0.
        if ( !obj.has( "key" ) || !obj.has( "iv" ) )
            throw new ParseException( "Invalid response from server", 0 );

        String value = null;
        // When both payload and blob are present, payload wins and blob is ignored.
        if ( obj.has( "payload" ) )
        {
            value = obj.getString( "payload" );
        }
        else if ( obj.has( "blob" ) )
        {
            value = obj.getString( "blob" );
        }
        else
        {
            throw new ParseException( "Invalid response from server", 0 );
        }

        // Build the key from the data
        byte[] encryptedKeyBuffer = Base64.decode( obj.getString( "key" ), Base64.DEFAULT );
        byte[] decryptedKeyBuffer = KeyManager.getInstance()
                .decrypt( encryptedKeyBuffer );
        // The unwrapped bytes become the raw AES key, so their length must be a valid AES key size
        // or cipher.init throws InvalidKeyException.
        SecretKeySpec keySpec = new SecretKeySpec( decryptedKeyBuffer, "AES" );

        // Build the IV from the data
        byte[] ivBuffer = Base64.decode( obj.getString( "iv" ), Base64.DEFAULT );
        // CBC needs exactly a 16-byte IV; any other decoded length makes cipher.init throw
        // InvalidAlgorithmParameterException.
        IvParameterSpec ivSpec = new IvParameterSpec( ivBuffer );

        // Decode the Base64 payload
        byte[] buffer = Base64.decode( value, Base64.DEFAULT );
        Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
        // doFinal strips the PKCS5 padding, so a wrong key usually fails there with
        // BadPaddingException, and ciphertext that is not a multiple of 16 bytes gives
        // IllegalBlockSizeException.
        cipher.init( Cipher.DECRYPT_MODE, keySpec, ivSpec );

        // Decrypt the response
        byte[] responseBuffer = cipher.doFinal( buffer );
        return new String( responseBuffer, "UTF-8" );
    }

    static public EncryptedPayload encrypt(String request) 
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, 
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // Generate a random AES key
        SecureRandom random = SecureRandom.getInstance( "SHA1PRNG" );
        // 16 bytes gives a 128-bit AES key, and the same generator then fills the IV.
        byte[] keyBuffer = new byte[16];
        random.nextBytes( keyBuffer );
        SecretKeySpec keySpec = new SecretKeySpec( keyBuffer, "AES" );

        // Generate a random IV
        byte[] ivBuffer = new byte[16];
        random.nextBytes( ivBuffer );
        IvParameterSpec ivSpec = new IvParameterSpec( ivBuffer );
        
        Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
        // PKCS5 padding always adds 1 to 16 bytes: a 5-byte request encrypts to 16 bytes, a
        // 16-byte request to 32, and an empty request to 16.
        cipher.init( Cipher.ENCRYPT_MODE, keySpec, ivSpec );

        // Encrypt the request
        byte[] payloadBuffer = cipher.doFinal( request.getBytes( "UTF-8" ) );

        // Encrypt key
        byte[] encryptedKeyBuffer = KeyManager.getInstance()
                .encrypt( keyBuffer );

        // NO_WRAP keeps each Base64 string on one line; the values go in key, IV, payload order,
        // and decrypt reads them back under the key and iv fields.
        return new EncryptedPayload(
                Base64.encodeToString( encryptedKeyBuffer, Base64.NO_WRAP ),
                Base64.encodeToString( ivBuffer, Base64.NO_WRAP ),
                Base64.encodeToString( payloadBuffer, Base64.NO_WRAP ) );
    }
}
