/*
 * Stand-in for the continuity SDK's native packet com.xiaomi.continuity.channel.NPacket (its
 * native library is not served): a Packet kept in Java memory. A packet from bytes or a message
 * keeps a copy of them; one from a file or stream reads it on use. Packets that only exist in
 * native memory (fromNativeMessage, fromNaiveBytes) cannot be made here and are null.
 */
package com.xiaomi.continuity.channel;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;

final class NPacket implements Packet {
    static final int TYPE_BYTES = 1;
    static final int TYPE_STREAM = 2;
    static final int TYPE_FILE = 3;
    static final int TYPE_MESSAGE = 4;

    private final int mPacketType;
    private byte[] mBytes;
    private InputStream mStream;
    private final File mFile;
    private final long mLength;
    private final String mFilename;
    private final String mTag;
    private final Bundle mExtras = new Bundle();
    private boolean mDiscarded;
    private int mTrafficClass = TRAFFIC_BE;
    private int mExFlag;
    private int mPacketId;

    private NPacket(int type, byte[] bytes, InputStream stream, File file, long length, String filename, String tag) {
        mPacketType = type;
        mBytes = bytes;
        mStream = stream;
        mFile = file;
        mLength = length;
        mFilename = filename;
        mTag = tag;
    }

    static Packet fromBytes(byte[] data, int offset, int length) {
        byte[] copy = Arrays.copyOfRange(data, offset, offset + length);
        return new NPacket(TYPE_BYTES, copy, null, null, copy.length, "", "");
    }

    static Packet fromMessage(byte[] messageBytes, int isEncrypt) {
        return new NPacket(TYPE_MESSAGE, messageBytes.clone(), null, null, messageBytes.length, "", "");
    }

    static Packet fromInputStream(InputStream input, long length, String mimeType, String filename, String tag) {
        return new NPacket(TYPE_STREAM, null, input, null, length, filename, tag);
    }

    static Packet fromFile(File file, String tag) {
        return new NPacket(TYPE_FILE, null, null, file, file.length(), file.getName(), tag);
    }

    static Packet fromNativeMessage(long nativePointer, int msgId, int isEncrypt) {
        return null;
    }

    static Packet fromNaiveBytes(long nativePointer, int length) {
        return null;
    }

    @Override
    public void asFile(File file) {
        try (OutputStream output = new FileOutputStream(file)) {
            asOutput(output);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void asOutput(OutputStream output) {
        try (InputStream input = asInputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public InputStream asInputStream() {
        if (mBytes != null) {
            return new ByteArrayInputStream(mBytes);
        }
        if (mFile != null) {
            try {
                return new FileInputStream(mFile);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return mStream;
    }

    @Override
    public long asNativePointer() {
        return 0;
    }

    /** The whole content; a stream is read (once) to its end. */
    @Override
    public byte[] asBytes() {
        if (mBytes == null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            asOutput(output);
            mBytes = output.toByteArray();
            mStream = null;
        }
        return mBytes;
    }

    @Override
    public String getFilename() {
        return mFilename;
    }

    @Override
    public int getMsgType() {
        return mPacketType == TYPE_MESSAGE ? 1 : 0;
    }

    @Override
    public int GetMsgId() {
        return mPacketId;
    }

    @Override
    public long getContentLength() {
        return mBytes != null ? mBytes.length : mLength;
    }

    @Override
    public Bundle getExtras() {
        return mExtras;
    }

    @Override
    public void putExtras(Bundle extras) {
        if (extras != null) {
            mExtras.putAll(extras);
        }
    }

    @Override
    public int getPacketType() {
        return mPacketType;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    /** There is no shared memory between Java and a native side here. */
    @Override
    public void setPreferSharedMemory(boolean value) {
    }

    /** Encryption belongs to the native channel, which is not here. */
    @Override
    public void setSecurity(boolean value) {
    }

    @Override
    public void discard() {
        mDiscarded = true;
        mBytes = null;
        mStream = null;
    }

    @Override
    public boolean isDiscarded() {
        return mDiscarded;
    }

    /** A packet made here was built to be sent, not received. */
    @Override
    public boolean isReceived() {
        return false;
    }

    @Override
    public void setTrafficClass(int trafficClass) {
        mTrafficClass = trafficClass;
    }

    @Override
    public int getTrafficClass() {
        return mTrafficClass;
    }

    @Override
    public void setExFlag(int flags) {
        mExFlag = flags;
    }

    @Override
    public int getExFlag() {
        return mExFlag;
    }

    @Override
    public void setPacketId(int id) {
        mPacketId = id;
    }

    @Override
    public int getPacketId() {
        return mPacketId;
    }
}
