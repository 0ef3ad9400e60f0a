/*
 * Shows toasts through the application object from XiaomiAccountApp.getApp, so callers need no
 * Context of their own. The resource-id overloads resolve the string first, and every overload
 * ends in the String-and-duration one, with LENGTH_SHORT as the default.
 */
package com.xiaomi.account.utils;

import android.annotation.SuppressLint;
import android.widget.Toast;

import com.xiaomi.account.XiaomiAccountApp;

/**
 * 这里是account app的toast的包装，使用ApplicationContext调起toast。
 */
public class AccountToast {
    /**
     * @param resId 它必须是一个字符串资源id，比如R.string.xxx<br/>
     *  不应该是其它类型的资源id，比如R.xml.xxx等<br/>
     *  否则，可能出现意外
     */
    @SuppressLint("ResourceType")
    public static void showToastMessage(int resId) {
        showToastMessage(resId, Toast.LENGTH_SHORT);
    }

    /**
     * @param resId 它必须是一个字符串资源id，比如R.string.xxx<br/>
     *  不应该是其它类型的资源id，比如R.xml.xxx等<br/>
     *  否则，可能出现意外
     */
    @SuppressLint("ResourceType")
    public static void showToastMessage(int resId, int duration) {
        // Resources.getString throws NotFoundException for an id with no string resource, which is
        // why resId must name a string.
        showToastMessage(XiaomiAccountApp.getApp().getResources().getString(resId), duration);
    }

    /**
     * @param message 要显示的文本
     */
    public static void showToastMessage(String message) {
        showToastMessage(message, Toast.LENGTH_SHORT);
    }

    /**
     * @param message 要显示的文本
     */
    public static void showToastMessage(String message, int duration) {
        // The toast is created on the application object, so it holds no reference to any
        // activity.
        Toast.makeText(XiaomiAccountApp.getApp(), message, duration).show();
    }
}
