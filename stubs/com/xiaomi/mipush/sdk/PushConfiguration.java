/*
 * Stand-in for the maker's push SDK's registration options (com.xiaomi.mipush.sdk.PushConfiguration; the
 * code once named it p_2), not served. The default options are all the code uses.
 */
package com.xiaomi.mipush.sdk;

public class PushConfiguration {
}
