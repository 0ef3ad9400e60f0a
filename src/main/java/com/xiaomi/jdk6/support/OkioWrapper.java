/*
 * Gives one non-instantiable class of static methods over Okio's factory methods. Each method
 * passes its argument straight to the Okio method of the same name and returns that result. buffer
 * wraps a raw Source or Sink in Okio's buffered form. Exceptions from the file and socket
 * factories reach the caller unchanged.
 */
package com.xiaomi.jdk6.support;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

public final class OkioWrapper {
    /**
     * The private constructor stops instances from being made, so only the static methods are
     * used.
     */
    private OkioWrapper() {
    }

    public static
    BufferedSource buffer(Source source) {
        return Okio.buffer(source);
    }

    public static
    BufferedSink buffer(Sink sink) {
        return Okio.buffer(sink);
    }

    public static
    Sink sink(OutputStream out) {
        return Okio.sink(out);
    }

    public static
    Sink sink(Socket socket) throws IOException {
        return Okio.sink(socket);
    }

    public static
    Sink sink(File file) throws FileNotFoundException {
        return Okio.sink(file);
    }

    public static
    Sink appendingSink(File file) throws FileNotFoundException {
        return Okio.appendingSink(file);
    }

    public static
    Source source(InputStream in) {
        return Okio.source(in);
    }

    public static
    Source source(File file) throws FileNotFoundException {
        return Okio.source(file);
    }

    public static
    Source source(Socket socket) throws IOException {
        return Okio.source(socket);
    }
}
