package com.xiaomi.account.frame;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities of this process that are created and not yet destroyed, so that one of them
 * can close all the others.
 */
public class AppActivityLifecycleManager {
    private static final AppActivityLifecycleManager sInstance = new AppActivityLifecycleManager();

    private final List<Activity> mActivities = new ArrayList<>();

    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mActivities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mActivities.remove(activity);
        }
    };

    public static AppActivityLifecycleManager getInstance() {
        return sInstance;
    }

    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return mLifecycleCallbacks;
    }

    /**
     * Finishes every live activity but the given one.
     */
    public void finishAllActivitiesExcept(Activity keep) {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity != keep && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
