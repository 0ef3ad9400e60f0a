package z8;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;

import com.xiaomi.passport.webview.PassportJsbWebView;

/**
 * Told by a PassportJsbWebView how its loads go.
 */
public interface UrlLoadListener {
    void onLoadMainFrameStart(PassportJsbWebView view, String url, Bitmap favicon);

    void onLoadMainFrameFinish(PassportJsbWebView view, String url);

    void onLoadMainFrameError(PassportJsbWebView view, WebResourceRequest request);

    void onLoadResourceError(PassportJsbWebView view, WebResourceRequest request);

    void onReceiveUrlTitle(PassportJsbWebView view, String title);
}
