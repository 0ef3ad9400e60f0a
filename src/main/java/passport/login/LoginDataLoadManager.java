/*
 * Coordinates one round of account data loading on the main thread. The singleton builds a fixed
 * list of three loaders, and beginLoading starts the eligible ones and tracks them in
 * loadingLoaders. Each loader reports back through finishLoad. When the last tracked loader
 * reports, or when the longest loader timeout passes and shutdownLoading force-finishes them all,
 * the stored FinishCallback fires once and is then cleared. Results are shared through the
 * AccountCache returned by getState, which is cleared at the start of every round.
 */
package passport.login;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.passport.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import account.AccountCache;
import account.AccountListLoader;
import account.AccountLoader;
import account.OslAccountLoader;
import account.RemoteAccountLoader;
import account.ResetLoader;
import account.cloud.BuildInfo;
import account.cloud.CommonUtils;

import common.Logger;

public class LoginDataLoadManager {

    public interface FinishCallback {
        void onFinished();
    }

    private static volatile LoginDataLoadManager instance;

    private final List<AccountLoader> loaders = new ArrayList<>();
    /**
     * Loaders started in the current round that have not yet finished; an empty set means no round
     * is running.
     */
    private final Set<AccountLoader> loadingLoaders = new HashSet<>();
    private FinishCallback finishCallback;
    private final AccountCache state = new AccountCache();

    private final Handler handler;

    public static LoginDataLoadManager getInstance() {
        if (instance == null) {
            synchronized (LoginDataLoadManager.class) {
                if (instance == null) {
                    instance = new LoginDataLoadManager();
                }
            }
        }
        return instance;
    }

    private LoginDataLoadManager() {
        handler = new Handler(Looper.getMainLooper());
        initLoaders();
    }

    /**
     * The third loader depends on the device: international builds or devices with an active SIM
     * get OslAccountLoader, and all others get ResetLoader.
     */
    private void initLoaders() {
        loaders.add(new RemoteAccountLoader());
        loaders.add(new AccountListLoader());
        if (BuildInfo.isInternationalBuild
                || PhoneUtils.hasActiveSimCard(XiaomiAccountApp.getApp())) {
            loaders.add(new OslAccountLoader());
        } else {
            loaders.add(new ResetLoader());
        }
    }

    public void beginLoading(FinishCallback cb, boolean fastLogin) {
        Logger.log("LoginDataLoadManager","beginLoadingLoginData>>>cb=" + cb + "  isSetupGuide=" + fastLogin);
        CommonUtils.checkMainThread();

        // The callback is replaced even when a round is already running, so a second caller is
        // notified when that round ends and the first caller is not.
        finishCallback = cb;

        if (!loadingLoaders.isEmpty()) {
            Logger.log("LoginDataLoadManager","beginLoadingLoginData>>>is loading");
            return;
        }

        state.clear();
        // The finish delay is the largest timeout among the started loaders; for example, timeouts
        // of 3000 and 5000 give a 5000 ms delay.
        long delayFinish = 0;
        Set<AccountLoader> startLoaders = new HashSet<>();
        for (AccountLoader loader : loaders) {
            if (fastLogin && !loader.isOptional()) {
                // in optional step, ignore that loader is not optional
                continue;
            }
            long timeout = loader.getTimeout();
            delayFinish = timeout > delayFinish ? timeout : delayFinish;

            loadingLoaders.add(loader);
            startLoaders.add(loader);
        }
        // Loaders start only after all of them are registered, so one that reports back from
        // inside start() cannot empty the set while the others are still unregistered.
        for (AccountLoader loader : startLoaders) {
            loader.start();
        }

        // If no loader was started, the delay is 0 and the set is empty, so the posted shutdown
        // finds nothing to finish and the callback is not called.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.log("LoginDataLoadManager","beginLoadingLoginData>>>loading timeout");
                shutdownLoading();
            }
        }, delayFinish);
    }

    public void finishLoad(AccountLoader loader) {
        Logger.log("LoginDataLoadManager", "finishLoadRunnable>>>" + loader.getClass().getSimpleName());

        // Returning early means repeated shutdowns and reports arriving after a timeout do
        // nothing.
        if (loadingLoaders.isEmpty()) {
            // not in loading when call to end
            return;
        }
        CommonUtils.checkMainThread();

        loader.recycle();
        loadingLoaders.remove(loader);
        if (loadingLoaders.isEmpty()) {
            allLoadingFinished();
        }
    }

    public AccountCache getState() {
        return state;
    }

    public void recycle() {
        Logger.log("LoginDataLoadManager", "recycle>>>");

        // Clearing the callback first means the forced shutdown ends the round without notifying
        // anyone.
        finishCallback = null;
        shutdownLoading();
    }

    public void shutdownLoading() {
        Logger.log("LoginDataLoadManager","shutdownLoading>>>");

        // Every configured loader is passed to finishLoad, including ones skipped this round;
        // removing an untracked loader leaves the set unchanged, and finishLoad does nothing once
        // the set is empty.
        for (AccountLoader loader : loaders) {
            finishLoad(loader);
        }
    }

    public void resetFinishCallback(FinishCallback cb) {
        Logger.log("LoginDataLoadManager","resetFinishCb>>>");

        // Only the matching callback is cleared, so a caller that detaches late does not drop a
        // newer caller's callback.
        if (cb == finishCallback) {
            finishCallback = null;
        }
    }

    private void allLoadingFinished() {
        Logger.log("LoginDataLoadManager","allLoadingFinished>>>");

        // Drops the pending timeout posted by beginLoading so it cannot run shutdownLoading after
        // this round has ended.
        handler.removeCallbacksAndMessages(null);

        if (finishCallback != null) {
            finishCallback.onFinished();
            // reset
            finishCallback = null;
        }
    }
}
