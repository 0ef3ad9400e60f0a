/*
 * Declares an abstract w_2 base that adds no members, leaving every w_2 method to subclasses.
 */
package login.callback;

import com.xiaomi.passport.uicontroller.d_2.w_2;

public abstract class RegisterCallbackAdapter implements w_2 {
}
