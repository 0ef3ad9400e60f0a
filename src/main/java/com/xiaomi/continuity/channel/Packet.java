/*
 * Transfer unit for channel traffic. Static factories build packets from bytes, files, URIs,
 * streams, messages or native memory, and each one delegates to NPacket. Instances expose their
 * content as bytes, a stream, a file or a native pointer, along with metadata, extras and send
 * preferences. Default methods make traffic class, extra flags and packet ID optional: they do
 * nothing unless an implementation overrides them.
 */
package com.xiaomi.continuity.channel;

import android.net.Uri;
import android.os.Bundle;

import app.util2.UriUtils;

import com.xiaomi.continuity.netbus.utils.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public interface Packet {
    /**
     * Traffic class values 1 to 4; getTrafficClass falls back to TRAFFIC_BE.
     */
    int TRAFFIC_BK = 1;

    int TRAFFIC_BE = 2;

    int TRAFFIC_VI = 3;

    int TRAFFIC_VO = 4;

    /**
     * Wraps the whole array; a null array throws NullPointerException when data.length is read.
     */
    static Packet fromBytes(final byte[] data) {
        return NPacket.fromBytes(data, 0, data.length);
    }

    /**
     * Uses the first length bytes, starting at offset 0.
     */
    static Packet fromBytes(final byte[] data, int length) {
        return NPacket.fromBytes(data, 0, length);
    }

    static Packet fromBytes(final byte[] data, int offset, int length) {
        return NPacket.fromBytes(data, offset, length);
    }

    static Packet fromUri(final Uri fileUri) {
        // The no-tag form uses an empty tag.
        return fromUri(fileUri, "");
    }

    static Packet fromUri(final Uri fileUri, String tag) {
        String TAG = Packet.TAG;
        Log.i(TAG, "fromUri:fileUri = " + fileUri + ", tag = " + tag);
        try {
            String filename;
            String filetype;
            filename = UriUtils.getFileName(fileUri);
            filetype = UriUtils.getMimeType(fileUri);
            // A file-scheme URI is opened directly from its path; any other scheme goes through
            // UriUtils.openUri.
            if ("file".equals(fileUri.getScheme())) {
                return NPacket.fromInputStream(
                        new FileInputStream(fileUri.getPath()), -1, filetype, filename, tag);
            } else {
                return NPacket.fromInputStream(
                        UriUtils.openUri(fileUri), -1, filetype, filename, tag);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "fromUri:" + e.getMessage());
        }
        return null;
    }

    static Packet fromFile(final File file) {
        // The no-tag form uses an empty tag, matching fromUri.
        return NPacket.fromFile(file, "");
    }

    static Packet fromFile(final File file, String tag) {
        return NPacket.fromFile(file, tag);
    }

    static Packet fromFile(final FileDescriptor file) {
        // Wraps the descriptor in a stream, so content is read from the descriptor's current
        // position.
        return fromFileStream(new FileInputStream(file));
    }

    static Packet fromFile(final FileDescriptor file, final String tag) {
        return fromFileStream(new FileInputStream(file), tag);
    }

    static Packet fromFileStream(final InputStream stdin) {
        // Stream packets get empty type, filename and tag, and -1 is passed for the length as in
        // every stream factory here.
        return NPacket.fromInputStream(stdin, -1, "", "", "");
    }

    static Packet fromFileStream(final InputStream stdin, final String tag) {
        return NPacket.fromInputStream(stdin, -1, "", "", tag);
    }

    static Packet fromFileStream(final InputStream stdin, final String filename, final String tag) {
        return NPacket.fromInputStream(stdin, -1, "", filename, tag);
    }

    default void asFile(Uri uri) {
        // Only the URI's path component is used; its scheme and authority are ignored.
        asFile(new File(uri.getPath()));
    }

    void asFile(File file);

    default void asFile(FileDescriptor file) {
        // Writes through asOutput using a stream on the given descriptor.
        asOutput(new FileOutputStream(file));
    }

    void asOutput(OutputStream output);

    InputStream asInputStream();

    static Packet fromMessage(final byte[] messageBytes) {
        // Defaults isEncrypt to 0.
        return fromMessage(messageBytes, 0);
    }

    static Packet fromMessage(final byte[] messageBytes, int isEncrypt) {
        return NPacket.fromMessage(messageBytes, isEncrypt);
    }

    static Packet fromNaiveMessage(final long nativePointer, final int msgId) {
        // Defaults isEncrypt to 0, like fromMessage.
        return fromNaiveMessage(nativePointer, msgId, 0);
    }

    static Packet fromNaiveMessage(final long nativePointer, final int msgId, final int isEncrypt) {
        return NPacket.fromNativeMessage(nativePointer, msgId, isEncrypt);
    }

    static Packet fromNaiveBytes(final long nativePointer, final int length) {
        return NPacket.fromNaiveBytes(nativePointer, length);
    }

    long asNativePointer();

    byte[] asBytes();

    String getFilename();

    int getMsgType();

    int GetMsgId();

    long getContentLength();

    Bundle getExtras();

    void putExtras(Bundle extras);

    int getPacketType();

    String getTag();

    void setPreferSharedMemory(boolean value);

    void setSecurity(boolean value);

    void discard();

    boolean isDiscarded();

    boolean isReceived();

    /**
     * No-op by default, so unless overridden the traffic class always reads TRAFFIC_BE.
     */
    default void setTrafficClass(int trafficClass) {}

    /**
     * @return TRAFFIC_BE by default
     */
    default int getTrafficClass() {
        return TRAFFIC_BE;

    }

    /**
     * No-op by default; getExFlag then always returns 0.
     */
    default void setExFlag(int flags) {
    }

    default int getExFlag() {
        return 0;
    }

    /**
     * No-op by default; getPacketId then always returns 0.
     */
    default void setPacketId(int id) {
    }

    default int getPacketId() {
        return 0;
    }

    /**
     * Interface fields are implicitly static final; fromUri uses this tag for logging.
     */
    String TAG = "Packet";
}
