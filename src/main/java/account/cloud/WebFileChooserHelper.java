package account.cloud;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.xiaomi.passport.webview.PassportJsbWebView;

import common.Logger;

/**
 * Lets a passport web page's file input pick files: the page's request opens the system picker
 * from the activity, and the activity hands the picker's result back.
 */
public abstract class WebFileChooserHelper {
    private static final String TAG = "WebFileChooserHelper";

    public static FileChooser attach(PassportJsbWebView webView, Activity activity, int requestCode) {
        final FileChooser chooser = new FileChooser(activity, requestCode);
        webView.setWebChromeClient(new PassportJsbWebView.PageChromeClient(webView) {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                return chooser.show(filePathCallback, fileChooserParams);
            }
        });
        return chooser;
    }

    public static class FileChooser {
        private final Activity activity;
        private final int requestCode;
        private ValueCallback<Uri[]> pending;

        FileChooser(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        boolean show(ValueCallback<Uri[]> callback, android.webkit.WebChromeClient.FileChooserParams params) {
            // Only one pick at a time: an earlier unanswered one is answered empty.
            if (pending != null) {
                pending.onReceiveValue(null);
            }
            pending = callback;
            try {
                activity.startActivityForResult(params.createIntent(), requestCode);
                return true;
            } catch (ActivityNotFoundException e) {
                Logger.info(TAG, "no file picker: " + e);
                pending = null;
                return false;
            }
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != this.requestCode || pending == null) {
                return;
            }
            pending.onReceiveValue(android.webkit.WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            pending = null;
        }
    }
}
