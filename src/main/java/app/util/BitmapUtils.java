/*
 * Turns bitmaps into Base64 text and copies bytes between streams and app-private files. toBase64
 * encodes the whole bitmap as PNG and then recycles it, so the caller's bitmap is unusable
 * afterwards. compressToBase64Thumbnail scales to a 250x200 JPEG and recycles only the scaled
 * copy. loadBitmapFromFile reads a private file fully into memory before decoding it, and
 * saveStreamToFile writes a stream into a private file and hands back its File.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import common.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BitmapUtils {
    public static String toBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value 50 here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
        byte[] bitmapBytes = baos.toByteArray();

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        // Base64.DEFAULT breaks the output into lines of 76 characters, so the result contains
        // newlines.
        return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
    }

    private static void closeStreamQuietly(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Close is tried even when flush fails, and both errors are dropped.
     */
    private static void flushAndCloseQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.flush();
            } catch (IOException e) {
                // ignore
            }
            try {
                out.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static String compressToBase64Thumbnail(Bitmap original, int quality) {
        if (original == null) {
            return null;
        }
        // Output is always 250x200 whatever the source aspect ratio. If the source already has
        // that size, the same object may be returned and is then left for the caller.
        Bitmap thumbnail = Bitmap.createScaledBitmap(original, 250, 200, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] bitmapBytes = baos.toByteArray();

        if (thumbnail != original && !thumbnail.isRecycled()) {
            thumbnail.recycle();
        }

        return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
    }

    public static Bitmap loadBitmapFromFile(Context context, String fileName) {
        Bitmap bitmap = null;
        try {
            FileInputStream fileInputStream = context.openFileInput(fileName);
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            try {
                while ((read = fileInputStream.read(buffer)) != -1) {
                    arrayOutputStream.write(buffer, 0, read);
                }
            } finally {
                // Closing in finally releases the file even when a read throws; closing a
                // ByteArrayOutputStream has no effect, so its bytes stay readable just after.
                flushAndCloseQuietly(arrayOutputStream);
                closeStreamQuietly(fileInputStream);
            }
            byte[] bytes = arrayOutputStream.toByteArray();
            if (bytes != null) {
                // decodeByteArray returns null for an empty or unreadable file, so null covers a
                // missing file, a read error and undecodable data alike.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (FileNotFoundException e) {
            Logger.log("BitmapUtils", "File is not found");
        } catch (IOException e) {
            Logger.log("BitmapUtils", "Read data error");
        }
        return bitmap;
    }

    public static File saveStreamToFile(Context context, InputStream inputStream, String fileName) throws IOException {
        // Only the output stream is closed here; the caller keeps ownership of inputStream and
        // must close it.
        InputStream in = new BufferedInputStream(inputStream);
        // MODE_PRIVATE overwrites any existing file of the same name rather than appending.
        OutputStream out = new BufferedOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
        byte[] buffer = new byte[1024];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // A read or write error in the loop still propagates after cleanup; only flush and
            // close errors are swallowed.
            try {
                if (out != null) {
                    out.flush();
                }
            } catch (IOException ignored) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
        return context.getFileStreamPath(fileName);
    }
}
