package jsbridge;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Calls a page's JavaScript function by name, on the web view's thread: a method that answers
 * later reaches the page through the function the page named by its callbackId.
 */
public abstract class JsbCallbackUtil {

    /** Calls window[functionName](data) when the page defines it; a null data calls it with none. */
    public static void sendCallback(final WebView view, String functionName, JSONObject data) {
        final String script = "(function(){var f=window[" + JSONObject.quote(functionName) + "];"
                + "if(typeof f==='function'){f(" + (data == null ? "" : data.toString()) + ");}})()";
        view.post(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript(script, null);
            }
        });
    }
}
