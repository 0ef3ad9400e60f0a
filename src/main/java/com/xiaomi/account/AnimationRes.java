package com.xiaomi.account;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class AnimationRes {
    public static int provision_animation = R.raw.provision_animation;
    public static int set_password = R.raw.set_password;
}
