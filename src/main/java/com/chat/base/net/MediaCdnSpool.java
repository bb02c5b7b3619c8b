/*
 * Downloads an HTTP image body into a temporary file in a given cache directory, checks it, and
 * hands back a stream over that file. completeImage applies a size cap before and during the copy,
 * compares the stored byte count with the declared length, then passes the first bytes to
 * imageSignature. Any failure throws IOException and deletes the temporary file.
 */
package com.chat.base.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

public final class MediaCdnSpool {

    /**
     * 256 MiB, or 268,435,456 bytes, checked against the declared length first and then against
     * the running count during the copy.
     */
    public static final long MAX_IMAGE_BYTES = 256L * 1024L * 1024L;

    private MediaCdnSpool() {
    }

    public static InputStream completeImage(ResponseBody body, File cacheDirectory) throws IOException {
        // A body of unknown length reports -1 and passes this check, so only the running count in
        // the copy loop can reject it.
        if (body == null || body.contentLength() > MAX_IMAGE_BYTES) {
            throw new IOException("media image size exceeds limit");
        }
        if (!cacheDirectory.isDirectory() && !cacheDirectory.mkdirs()) {
            throw new IOException("media image cache unavailable");
        }
        // From here on the file exists, and the finally block below deletes it unless a stream
        // over it reaches the caller.
        File temp = File.createTempFile("image-", ".cache", cacheDirectory);
        boolean transferred = false;
        try {
            long total = 0L;
            try (InputStream source = body.byteStream();
                 FileOutputStream target = new FileOutputStream(temp)) {
                byte[] buffer = new byte[65_536];
                int length;
                while ((length = source.read(buffer)) != -1) {
                    total += length;
                    // The count is tested before the write, so the chunk that pushes past the cap
                    // is never stored.
                    if (total > MAX_IMAGE_BYTES) {
                        throw new IOException("media image size exceeds limit");
                    }
                    target.write(buffer, 0, length);
                }
            }
            // Rejects an empty body, and any mismatch when a length was declared: a declared 1000
            // bytes with 900 received fails here.
            if (total == 0L || body.contentLength() >= 0L && total != body.contentLength()) {
                throw new IOException("incomplete media image body");
            }
            // available is the number of bytes actually read back, at most 32, and it bounds every
            // test in imageSignature.
            byte[] prefix = new byte[32];
            int available;
            try (InputStream probe = new FileInputStream(temp)) {
                available = probe.read(prefix);
            }
            if (!imageSignature(prefix, available)) {
                throw new IOException("media image format rejected");
            }
            // The spooled file is removed once the caller closes the stream.
            InputStream result = new FilterInputStream(new FileInputStream(temp)) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        temp.delete();
                    }
                }
            };
            // Set only after the wrapper exists, so the file is left for the wrapper's close to
            // delete.
            transferred = true;
            return result;
        } finally {
            if (!transferred) {
                temp.delete();
            }
        }
    }

    /**
     * Compares the leading bytes with a fixed set of signatures. Each test needs a minimum count
     * of bytes actually read, so unfilled zeros in the 32-byte buffer cannot satisfy it. The last
     * test also requires bytes 8 to 11, read as US-ASCII, to equal one of the listed four-letter
     * names.
     */
    static boolean imageSignature(byte[] prefix, int length) {
        return length >= 3 && (prefix[0] & 0xff) == 0xff && (prefix[1] & 0xff) == 0xd8 && (prefix[2] & 0xff) == 0xff
                || length >= 8 && (prefix[0] & 0xff) == 0x89 && prefix[1] == 0x50 && prefix[2] == 0x4e
                && prefix[3] == 0x47 && prefix[4] == 0x0d && prefix[5] == 0x0a && prefix[6] == 0x1a && prefix[7] == 0x0a
                || length >= 6 && prefix[0] == 0x47 && prefix[1] == 0x49 && prefix[2] == 0x46 && prefix[3] == 0x38
                && (prefix[4] == 0x37 || prefix[4] == 0x39) && prefix[5] == 0x61
                || length >= 2 && prefix[0] == 0x42 && prefix[1] == 0x4d
                || length >= 4 && prefix[0] == 0 && prefix[1] == 0 && prefix[2] == 1 && prefix[3] == 0
                || length >= 12 && prefix[0] == 0x52 && prefix[1] == 0x49 && prefix[2] == 0x46 && prefix[3] == 0x46
                && prefix[8] == 0x57 && prefix[9] == 0x45 && prefix[10] == 0x42 && prefix[11] == 0x50
                || length >= 12 && prefix[4] == 0x66 && prefix[5] == 0x74 && prefix[6] == 0x79 && prefix[7] == 0x70
                && new String(prefix, 8, 4, StandardCharsets.US_ASCII)
                .matches("heic|heix|hevc|hevx|mif1|msf1|avif|avis");
    }
}
