/*
 * Base for requests whose body is a multipart form. Subclasses implement buildMultipartEntity and
 * call addParameter and addFile from it to fill the builder. getMultipartEntity creates a fresh
 * builder, runs that method, can sign the serialized body into a header, and records the
 * Content-Type. The signature and Content-Type live in the same map that getHeaders returns, so
 * they are present only after getMultipartEntity has run.
 */
package tv.zalvetra.console.http;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import tv.zalvetra.keymanager.KeyManager;

public abstract class MultipartRequest extends BaseRequest {
    private static final String HEADER_SIGNATURE = "X-OUYA-CC-SIGNATURE-SHA1";
    private static final String TAG = MultipartRequest.class.getSimpleName();

    /**
     * Set only by getEntity; the add methods need it, so calling them before the first build
     * throws NullPointerException.
     */
    private MultipartEntityBuilder mMultipart;
    /**
     * Grows across calls: base headers, the signature and the content type are put in but never
     * removed.
     */
    private HashMap<String, String> mHeaders = new HashMap<String, String>();
    /**
     * Keeps the boundary from the first build of a non-repeatable entity, so the rebuilt body uses
     * the same boundary.
     */
    private String mBoundary;

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Base headers overwrite same-named entries here, while keys found only in this map, such
        // as the signature, are kept.
        mHeaders.putAll(headers);
        return mHeaders;
    }

    public void addParameter(String key, String value) {
        // A null value is skipped, so an optional field is simply left out of the form.
        if (value != null) {
            mMultipart.addTextBody(key, value);
        }
    }

    public void addFile(String key, byte[] value, ContentType contentType, String filename) {
        mMultipart.addBinaryBody(key, value, contentType, filename);
    }

    public void addFile(String key, InputStream value, ContentType contentType, String filename) {
        mMultipart.addBinaryBody(key, value, contentType, filename);
    }

    public void addFile(String key, File file) {
        mMultipart.addBinaryBody(key, file);
    }

    /**
     * @return true if the multipart entity should be signed, otherwise false.
     */
    protected boolean isSigned() {
        return false;
    }

    private HttpEntity getEntity() {
        // create the multipart builder
        mMultipart = MultipartEntityBuilder.create();
        mMultipart.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        if (mBoundary != null) {
            mMultipart.setBoundary(mBoundary);
        }

        // build the multipart entity
        buildMultipartEntity();

        return mMultipart.build();
    }

    protected HttpEntity getMultipartEntity() {
        HttpEntity entity = getEntity();
        if (isSigned()) {
            // read the contents of the entity into a byte array for signing
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                // Signing serializes the whole body into memory; for a non-repeatable entity this
                // read uses up its content, and the rebuild below allows for that.
                entity.writeTo(outputStream);
                byte[] signature = KeyManager.getInstance().sign(outputStream.toByteArray());
                String base64Encoded = Base64.encodeToString(signature, Base64.DEFAULT);
                // strip out newlines, as they will make the header invalid
                String base64EncodedNoNewlines = base64Encoded.replace("\n", "");

                mHeaders.put(HEADER_SIGNATURE, base64EncodedNoNewlines);
            } catch (IOException e) {
                // Read and signing failures are only logged, and the request goes ahead without
                // the signature header.
                Log.e(TAG, "Unable to read entity", e);
            } catch (GeneralSecurityException e) {
                Log.e(TAG, "Unable to sign request", e);
            }
        }

        // A non-repeatable entity is built again with the same boundary. For example, a
        // Content-Type of multipart/form-data; boundary=abc leaves abc in mBoundary, and the
        // second getEntity sets that boundary on the new builder.
        if (!entity.isRepeatable()) {
            mBoundary = entity.getContentType().getValue();
            int startIndex = mBoundary.indexOf("boundary=");
            mBoundary = mBoundary.substring(startIndex + "boundary=".length());
            entity = getEntity();
        }
        // Recorded after any rebuild, so the header describes the entity that is actually
        // returned.
        mHeaders.put("Content-Type", entity.getContentType().getValue());
        return entity;
    }

    /**
     * Build the multipart entity.
     */
    protected abstract void buildMultipartEntity();
}
