/*
 * Presents an in-memory byte array as an Apache HTTP entity whose body can be read or written any
 * number of times.
 */
package com.mx.garralia.webutil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

final class BytesHttpEntity extends AbstractHttpEntity {
    final HttpClient3 source;
    final byte[] content;

    BytesHttpEntity(HttpClient3 client3, byte[] data) {
        source = client3;
        // The array is stored as given, not copied, so later changes by the caller change the body
        // that is sent.
        content = data;
    }

    @Override
    public final InputStream getContent() {
        return new ByteArrayInputStream(content);
    }

    public final long getContentLength() {
        return content.length;
    }

    public final boolean isRepeatable() {
        return true;
    }

    public final boolean isStreaming() {
        return true;
    }

    public final void writeTo(OutputStream out) throws IOException {
        out.write(content);
        out.flush();
    }
}
