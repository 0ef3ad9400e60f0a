/*
 * Image view whose value is a URI string. setValue stores it, cancels any earlier load and then
 * branches on the scheme. For https it starts an AccountInfoTask that downloads and decodes the
 * bitmap through ImageFetcher. For appres it loads a drawable from another installed package.
 * loadTask tracks at most one download, and detaching from the window cancels it.
 */
package app.remoteview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatImageView;

import com.xiaomi.account.R;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import http.HttpRequest;

import common.Logger;

import task.AccountInfoTask;

import java.io.IOException;
import java.io.InputStream;

public class RemoteImageView extends AppCompatImageView implements ValueView {
    /**
     * Current download task. Each https setValue replaces it, and cancelLoad sets it back to null.
     */
    AccountInfoTask loadTask;
    private String value;

    public RemoteImageView(Context context, Bundle property) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setContentDescription(null);
        // Treated as decoration, with no description and hidden from accessibility services.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    private void cancelLoad() {
        if (loadTask != null) {
            // Cancels the task, then clears the field so a repeat call does nothing.
            loadTask.cancel();
            loadTask = null;
        }
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelLoad();
        super.onDetachedFromWindow();
    }

    @Override
    public void setValue(String value) {
        this.value = value;
        Logger.log("RemoteImageView", "set value > " + value);
        // Any earlier download is cancelled first, so only the newest value's request is tracked.
        cancelLoad();
        Uri uri = Uri.parse(value);
        String scheme = uri.getScheme();
        // Only the https comparison ignores case; "appres" must be lower case. Any other scheme,
        // such as http, stores the value but leaves the current image unchanged.
        if ("https".equalsIgnoreCase(scheme)) {
            loadTask = new AccountInfoTask(new ImageFetcher(getContext().getApplicationContext(), this.value),
                    new AccountInfoTask.AccountInfoCallback() {
                        public void onBitmap(Bitmap bitmap) {
                            // A null bitmap means ImageFetcher caught an error or the data could
                            // not be decoded, so the failure drawable is shown.
                            if (bitmap == null) {
                                setImageResource(R.drawable.remote_image_fail);
                            } else {
                                setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void run(Object result) {
                            onBitmap((Bitmap) result);
                        }
                    }, new AccountInfoTask.AccountInfoErrorCallback() {
                @Override
                public void run(Throwable throwable) {
                    // Errors reported by the task also show the failure drawable.
                    setImageResource(R.drawable.remote_image_fail);
                }
            });
            loadTask.start();
            // The previous image is cleared while the new download runs.
            setImageDrawable(null);
        } else if ("appres".equals(scheme)) {
            Context context;
            try {
                // Builds a context for the package named by the URI host so its resources can be
                // read. An unknown package is logged and the image stays as it was.
                context = getContext().createPackageContext(uri.getHost(), Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.log("RemoteImageView", "NameNotFoundException > " + e);
                return;
            }
            if (!"/drawable".equals(uri.getPath())) {
                Logger.log("RemoteImageView", "not equals > " + uri.getPath());
                return;
            }
            int resId;
            try {
                // A missing or non-numeric fragment throws here. The error is caught, logged and
                // leaves the image unchanged.
                resId = Integer.parseInt(uri.getFragment());
            } catch (Throwable t) {
                Logger.log("RemoteImageView", "parseInt > " + t);
                return;
            }
            setImageDrawable(context.getDrawable(resId));
        }

    }
    /**
     * Source that AccountInfoTask runs. It performs a GET on the url and decodes the body with
     * BitmapFactory, with try-with-resources closing the stream. It returns null when decoding
     * fails or when an IO, access-denied or auth error is caught and logged.
     */
    private static class ImageFetcher implements AccountInfoTask.AccountInfoSource {
        public final Context context;
        public final String url;

        public ImageFetcher(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public Bitmap run() {
            try {
                try (InputStream stream = HttpRequest.get(url, null, null).getStream()) {
                    return BitmapFactory.decodeStream(stream);
                }
            } catch (IOException e) {
                Logger.logException("RemoteImageView", e);
            } catch (AccessDeniedException e) {
                Logger.logException("RemoteImageView", e);
            } catch (AuthFailedException e) {
                Logger.logException("RemoteImageView", e);
            }
            return null;
        }
    }
}
