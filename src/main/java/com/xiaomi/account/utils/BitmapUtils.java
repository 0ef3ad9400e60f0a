/*
 * Loads, caches and draws bitmaps for device images and user avatars in the app's private files
 * directory. Device images are cached under the MD5 digest of their URL. A cached file is decoded
 * first; if decoding fails or its size differs from the server's Content-Length, it is deleted and
 * rewritten from the response stream. Avatar helpers read or save files by name and fall back to a
 * default drawable. Other helpers draw a round framed avatar and classify the color mode of a
 * bitmap strip.
 */
package com.xiaomi.account.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.account.R;
import com.xiaomi.account.data.DeviceInfo;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.request.log.HttpMethod;
import com.xiaomi.accountsdk.request.log.ProtocolLogHelper;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.micloudsdk.Coder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Color mode values; DARK is what getSelectedAreaColorMode returns when the crop yields no
     * bitmap.
     */
    public static final int BITMAP_COLOR_MODE_DARK = 0;
    public static final int BITMAP_COLOR_MODE_MEDIUM = 1;
    public static final int BITMAP_COLOR_MODE_LIGHT = 2;

    /**
     * Sample ratio used for the color-mode check only when a bitmap is at least 400 by 400 pixels;
     * smaller bitmaps use 1.
     */
    private static final int DEFAULT_BITMAP_SAMPLE_RATIO = 5;
    private static final int CHECK_COLOR_MODE_MIN_WIDTH = 400;
    private static final int CHECK_COLOR_MODE_MIN_HEIGHT = 400;

    /**
     * Decodes at full size; the zero width and height are ignored because isCompress is false.
     */
    public static Bitmap getDeviceImageByModel(final Context context, final DeviceInfo deviceInfo) {
        return getDeviceImageByModel(context, deviceInfo, false, 0, 0);
    }

    public static Bitmap getDeviceImageByModel(final Context context, final DeviceInfo deviceInfo, int reqWidth, int reqHeight) {
        return getDeviceImageByModel(context, deviceInfo, true, reqWidth, reqHeight);
    }

    /**
     * Always opens a GET stream to the image URL, even when the cache is good, because the cached
     * file is checked against that response's Content-Length. Returns null for an empty URL or on
     * network, access or authentication failure, and closes the stream whenever it was opened.
     */
    private static Bitmap getDeviceImageByModel(final Context context, final DeviceInfo deviceInfo, boolean isCompress, int reqWidth, int reqHeight) {
        String imageUrl = deviceInfo.imageUrl;
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        // The cache name is the MD5 digest of the URL bytes, the same name getImageBitmap(Context,
        // DeviceInfo) reads.
        File file = context.getFileStreamPath(Coder.getDataMd5Digest(imageUrl.getBytes()));
        Bitmap bitmap;
        SimpleRequest.StreamContent content = null;
        try {
            content = SimpleRequest.getAsStream(imageUrl, null, null);
            if (isCompress) {
                bitmap = getAndCompressImageBitmap(file, reqWidth, reqHeight);
            } else {
                bitmap = getImageBitmap(file);
            }
            // Tries the header in both capitalisations. If both are absent, parseInt throws
            // NumberFormatException, which is only logged, so the file then counts as complete.
            String contentLength = content.getHeader("Content-Length");
            if (TextUtils.isEmpty(contentLength)) {
                contentLength = content.getHeader("content-length");
            }
            boolean dataComplete = true;
            try {
                int len = Integer.parseInt(contentLength);
                // For example, a header of 20480 against a 12000-byte cached file marks the data
                // incomplete, as does a missing file, whose length is 0.
                if (len != (int) file.length()) {
                    dataComplete = false;
                }
            } catch (NumberFormatException ne) {
                AccountLog.w(TAG, "Error when trying to parse content length", ne);
            }

            // A failed decode or a size mismatch discards the cache, rewrites it from the stream
            // opened above, and decodes again; that second result is returned even if it is null.
            if (bitmap == null || !dataComplete) {
                //delete broken image file
                if (file != null) {
                    file.delete();
                }
                ProtocolLogHelper.newRequestLog(imageUrl, HttpMethod.GET).log();
                ProtocolLogHelper.newResponseLog(imageUrl).streamResponseOrNull(content).log();
                //download the image again
                file = saveAsFile(context, content.getStream(), Coder.getDataMd5Digest(deviceInfo.imageUrl.getBytes()));
                if (isCompress) {
                    bitmap = getAndCompressImageBitmap(file, reqWidth, reqHeight);
                } else {
                    bitmap = getImageBitmap(file);
                }
            }
        } catch (IOException | AccessDeniedException | AuthenticationFailureException e) {
            AccountLog.w(TAG, "downLoad device image error", e);
            bitmap = null;
        } finally {
            if (content != null) {
                content.closeStream();
            }
        }
        return bitmap;
    }

    private static Bitmap getAndCompressImageBitmap(File file, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (file != null && file.exists() && file.isFile()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only the dimensions into options, without allocating pixels, so
            // the sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        return bitmap;
    }

    /**
     * Returns 1 when the bounds decode failed and outHeight is -1. For 1600x1200 with 400x300
     * requested, sizes 1 and 2 pass, but at 4 the height 300 is no longer above 300, so the result
     * is 2 and the decode is 800x600.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (options == null || options.outHeight == -1) {
            return inSampleSize;
        }
        final int height = options.outHeight;
        final int width = options.outWidth;
        // keeps the last power of two at which both sides are still larger than requested
        for (int sampleSize = 1; height / sampleSize > reqHeight && width / sampleSize > reqWidth; sampleSize *= 2) {
            inSampleSize = sampleSize;
        }
        return inSampleSize;
    }

    private static Bitmap getImageBitmap(File file) {
        Bitmap bitmap = null;
        if (file != null && file.exists() && file.isFile()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    /**
     * Reads a file by name from the private files directory; returns null if it is absent or does
     * not decode.
     */
    public static Bitmap getImageBitmap(Context context, String fileName) {
        File file = context.getFileStreamPath(fileName);
        Bitmap bitmap = null;
        if (file.isFile() && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    /**
     * Cache-only lookup of the file getDeviceImageByModel writes for this URL. It does no network
     * access and returns null for an empty URL or a missing or undecodable file.
     */
    public static Bitmap getImageBitmap(Context context, DeviceInfo deviceInfo) {
        if (TextUtils.isEmpty(deviceInfo.imageUrl)) {
            return null;
        }
        File file = context.getFileStreamPath(Coder.getDataMd5Digest(deviceInfo.imageUrl.getBytes()));
        Bitmap bitmap = null;
        if (file.isFile() && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    public static Drawable getUserAvatar(Context context, String fileName) {
        String avatarFileName = "xiaomi_user_avatar_" + fileName;
        return getAvatarDrawable(context, avatarFileName);
    }

    /**
     * Falls back to the default_avatar drawable when the file is missing or undecodable. Otherwise
     * it builds the drawable from miuix createPhoto and recycles the decoded source bitmap once
     * that call returns.
     */
    public static Drawable getAvatarDrawable(Context context, String fileName) {
        Bitmap bitmap = BitmapUtils.getImageBitmap(context, fileName);
        if (bitmap == null) {
            return context.getResources().getDrawable(R.drawable.default_avatar);
        } else {
            Bitmap drawBitmap = miuix.graphics.BitmapFactory.createPhoto(context, bitmap);
            bitmap.recycle();
            return new BitmapDrawable(context.getResources(), drawBitmap);
        }
    }

    /**
     * Copies the stream in 1024-byte chunks into a private file, replacing any earlier one, and
     * returns its File. The output is flushed and closed even on failure, with those errors
     * swallowed, but a read or write error still propagates. The input stream is left open for the
     * caller.
     */
    public static File saveAsFile(Context context, InputStream inputStream, String fileName) throws IOException {
        InputStream is = new BufferedInputStream(inputStream);
        OutputStream out = new BufferedOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
        byte[] buffer = new byte[1024];
        try {
            for (int length; (length = is.read(buffer)) != -1; ) {
                out.write(buffer, 0, length);
            }
        } finally {
            try {
                out.flush();
            } catch (IOException ignore) {
            }
            try {
                out.close();
            } catch (IOException ignore) {
            }
        }
        return context.getFileStreamPath(fileName);
    }

    /**
     * Paints a white circle, then draws the bitmap with SRC_IN, so the image, scaled to a
     * width-by-width square, survives only inside the circle. A ring of frameWidth is then stroked
     * in color. For width 100 and frameWidth 4, diameter is 50: the circle has radius 50 and the
     * ring is centred at radius 46.
     */
    public static Bitmap getRoundBitmapWithFrameCircle(Bitmap bitmap, float width, int color, float frameWidth) {
        int imgFrameSize = (int) width;
        float diameter = width / 2;
        Bitmap output = Bitmap.createBitmap(imgFrameSize, imgFrameSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dest = new Rect(0, 0, imgFrameSize, imgFrameSize);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(diameter, diameter, diameter, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dest, paint);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(frameWidth);
        paint.setXfermode(null);
        canvas.drawCircle(diameter, diameter, (diameter - frameWidth), paint);
        return output;
    }

    /**
     * fileName is a name inside the app's files directory, as openFileInput requires. The file is
     * read fully into memory and decoded; the result is null if it is missing, unreadable or
     * undecodable.
     */
    public static Bitmap getUserAvatarByAbsPath(Context context, String fileName) {
        FileInputStream fis;
        Bitmap bitmapUser = null;
        byte[] data = null;
        try {
            fis = context.openFileInput(fileName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            try {
                for (; (length = fis.read(buffer)) != -1; ) {
                    baos.write(buffer, 0, length);
                }
            } finally {
                closeQuietly(baos);
                closeQuietly(fis);
            }
            data = baos.toByteArray();
            if (data != null) {
                bitmapUser = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (FileNotFoundException e) {
            AccountLog.e(TAG, "File is not found");
        } catch (IOException e) {
            AccountLog.e(TAG, "Read data error");
        }

        return bitmapUser;
    }

    /**
     * Downloads and decodes the URL, then saves it as PNG named userId, an underscore and the
     * URL's last path segment, e.g. 123_avatar.jpg. Returns null if the download or decode fails;
     * if only the write fails, the name is still returned.
     */
    public static String saveUserAvatarByUrl(Context context, String url, String userId) {
        InputStream input = null;
        String fileName = null;
        Bitmap bitmap;
        FileOutputStream fos = null;
        try {
            input = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(input);
            if (bitmap != null) {
                fileName = userId + "_" + Uri.parse(url).getLastPathSegment();
                try {
                    fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } catch (FileNotFoundException e) {
                    AccountLog.e(TAG, "File is not found", e);
                } catch (IOException e) {
                    AccountLog.e(TAG, "Save file exception", e);
                } finally {
                    closeQuietly(fos);
                }
            }
        } catch (Exception e) {
            AccountLog.e(TAG, "Get data exception", e);
        } finally {
            closeQuietly(input);
        }
        return fileName;
    }

    private static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Flushes before closing, and each step swallows its own IOException, so a failed flush still
     * lets close run.
     */
    private static void closeQuietly(OutputStream os) {
        if (os != null) {
            try {
                os.flush();
            } catch (IOException ignored) {
            }

            try {
                os.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Crops a strip at offsetX, offsetY with the bitmap's full width and ratioHeight times its
     * height. Since the strip spans the full width, offsetX must be 0 and the strip must fit above
     * the bottom edge, or createBitmap throws IllegalArgumentException. A null bitmap, or a strip
     * that truncates to 0 rows (ratio 0.002 on 400 pixels), returns defaultMode.
     */
    public static int getSelectedAreaColorMode(Bitmap bitmap, int offsetX, int offsetY,
                                               float ratioHeight, int defaultMode) {
        if (bitmap == null) {
            return defaultMode;
        }
        int cropHeight = (int) (ratioHeight * bitmap.getHeight());
        int colorMode = defaultMode;
        if (cropHeight <= 0) {
            return colorMode;
        }
        Bitmap topImg = Bitmap.createBitmap(bitmap, offsetX, offsetY, bitmap.getWidth(), cropHeight);
        if (topImg == null) {
            colorMode = BITMAP_COLOR_MODE_DARK;
        } else {
            colorMode = miuix.graphics.BitmapFactory.getBitmapColorMode(topImg, getSampleRatio(topImg));
        }
        return colorMode;
    }

    /**
     * Both sides must reach 400 for 5; a 400x399 strip gets 1.
     */
    private static int getSampleRatio(Bitmap bitmap) {
        if (bitmap.getWidth() >= CHECK_COLOR_MODE_MIN_WIDTH && bitmap.getHeight() >= CHECK_COLOR_MODE_MIN_HEIGHT) {
            return DEFAULT_BITMAP_SAMPLE_RATIO;
        }
        return 1;
    }
}
