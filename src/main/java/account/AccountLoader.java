package account;

import account.cloud.CommonUtils;
import passport.login.LoginDataLoadManager;

import common.Logger;

/**
 * Xiaomi account loader.
 */
public abstract class AccountLoader {
    protected String tag;
    /**
     * Set by start and reset only by recycle, not by finishLoad. After a load finishes, start does
     * nothing until recycle.
     */
    protected boolean loading;

    public AccountLoader() {
        tag = getClass().getSimpleName();
        loading = false;
    }

    /**
     * Starts loading unless a load is already in progress.
     */
    public final void start() {
        Logger.log(tag, "beginLoad>>>mLoading=" + loading);
        if (!loading) {
            loading = true;
            loadData();
        }
    }

    /**
     * Time out of current loader in millisecond.
     *
     * @return Time out.
     */
    public abstract long getTimeout();

    /**
     * Whether this loader is optional.
     *
     * @return Optional
     */
    public abstract boolean isOptional();

    /**
     * Loads the data; implementations call finishLoad when done.
     */
    protected abstract void loadData();

    /**
     * Checks the thread, hands the data to onResult and notifies the load manager.
     */
    protected final void finishLoad(Object data) {
        Logger.log(tag, "loadFinish>>>result=" + data);
        // finishLoad must run on the main thread, so background callbacks must post here first.
        CommonUtils.checkMainThread();
        // The result is stored before the manager learns this loader is done.
        onResult(data);
        LoginDataLoadManager.getInstance().finishLoad(this);
    }

    /**
     * Handles the loaded data.
     *
     * @param data Loaded data.
     */
    protected abstract void onResult(Object data);

    /**
     * Cancel the loading procedure.
     */
    protected abstract void cancelLoad();

    /**
     * Recycle loader
     */
    public final void recycle() {
        Logger.log(tag, "recycle>>>");
        // The flag is cleared before cancelling, so start may run again right after recycle.
        loading = false;
        cancelLoad();
    }
}
