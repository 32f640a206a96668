/*
 * Decompresses a gzip stream while keeping a running total of the compressed bytes pulled from the
 * underlying stream, and logs that total on close when HttpTransport debug logging is on.
 */
package tv.zalvetra.console.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

class CountingGzipInputStream extends GZIPInputStream {
    private long byteCount;

    public CountingGzipInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected void fill() throws IOException {
        super.fill();
        // len is the number of compressed bytes the inherited fill just read into the inflater's
        // input buffer, so the total counts bytes from the network, not decompressed output.
        byteCount += len;
    }

    @Override
    public void reset() throws IOException {
        byteCount = 0;
        super.reset();
    }

    @Override
    public void close() throws IOException {
        if (HttpTransport.debugEnabled) {
            Log.v("HTTP", "Response compressed len: " + byteCount);
        }
        super.close();
    }
}
