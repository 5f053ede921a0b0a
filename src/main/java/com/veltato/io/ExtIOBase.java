/*
 * Contract for an input source that is opened by path, read into ByteBuffers, seeked, reset,
 * aborted and closed, with request properties set as key/value pairs.
 */
package com.veltato.io;

import java.nio.ByteBuffer;

public interface ExtIOBase {

    int open(String path);

    int read(ByteBuffer buffer);

    /**
     * whence: 0 from the start, 1 from the current position, 2 from the end, 65536 asks the size.
     */
    long seek(long offset, int whence);

    int reSet();

    int close(String ret);

    int abort(boolean abort);

    int setRequestProperty(String key, String value);
}
