/*
 * Streams the file in 8192-byte chunks, reporting each chunk to the UploadOnSubscribe after
 * writing it.
 */
package com.jimi_wu.easyrxretrofit.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Stand-in for the easyrxretrofit library, which no registry serves: a request body that sends a
 * file and tells its progress listener how much was written.
 */
public class UploadRequestBody extends RequestBody {
    private final File file;
    private UploadOnSubscribe listener;

    public UploadRequestBody(File file) {
        this.file = file;
    }

    public void setUploadOnSubscribe(UploadOnSubscribe listener) {
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                sink.write(buffer, 0, count);
                if (listener != null) {
                    listener.onRead(count);
                }
            }
        }
    }
}
