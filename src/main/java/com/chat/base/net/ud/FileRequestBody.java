/*
 * Wraps another request body and forwards its content type, length and bytes unchanged, so the
 * upload is exactly the wrapped body. The file and local path travel with it for code that holds
 * the body and needs to know which file it sends.
 */
package com.chat.base.net.ud;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * The body of a file upload: the wrapped body, for the file at the local path.
 */
public class FileRequestBody extends RequestBody {
    private final RequestBody requestBody;
    public final File file;
    public final String localPath;

    public FileRequestBody(RequestBody requestBody, File file, String localPath) {
        this.requestBody = requestBody;
        this.file = file;
        this.localPath = localPath;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        requestBody.writeTo(sink);
    }
}
