/*
 * Public, mutable resource ids that SNSPlatform reads once, when it initializes.
 */
package com.xiaomi.account.sns.lib;

public abstract class SNSResources {
    public static int authButtonResId = 2131756034;
    public static int authTitleResId = 2131755857;
    public static int cancelButtonResId = 2131756038;
    public static int errorTextResId = 2131755786;
    public static int loadingTextResId = 2131755767;
}
