/*
 * Stand-in for the link movement method of the maker's UI library, named
 * miuix.androidbasewidget.widget.l_2 by the code that uses it (not served): the platform
 * LinkMovementMethod, so links in a text view can be clicked.
 */
package miuix.androidbasewidget.widget;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

public class l_2 extends LinkMovementMethod {
    private static l_2 sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new l_2();
        }
        return sInstance;
    }
}
