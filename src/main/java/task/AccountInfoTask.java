package task;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.passport.utils.ExecutorUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs a source's work on the shared background executor and hands its result, or what it threw, to the
 * callbacks on the main thread. A cancelled task calls neither; get() still waits for the result.
 */
public class AccountInfoTask<T> extends FutureTask<T> {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public interface AccountInfoSource<T> {
        T run() throws Exception;
    }

    public interface AccountInfoCallback<T> {
        void run(T result);
    }

    public interface AccountInfoErrorCallback {
        void run(Throwable e);
    }

    private final AccountInfoCallback<T> callback;
    private final AccountInfoErrorCallback errorCallback;

    public AccountInfoTask(final AccountInfoSource<T> source, AccountInfoCallback<T> callback,
            AccountInfoErrorCallback errorCallback) {
        super(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return source.run();
            }
        });
        this.callback = callback;
        this.errorCallback = errorCallback;
    }

    public AccountInfoTask<T> start() {
        ExecutorUtil.getExecutor().execute(this);
        return this;
    }

    public boolean cancel() {
        return cancel(true);
    }

    @Override
    protected void done() {
        if (isCancelled()) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        if (isCancelled()) {
            return;
        }
        try {
            T result = get();
            if (callback != null) {
                callback.run(result);
            }
        } catch (ExecutionException e) {
            if (errorCallback != null) {
                errorCallback.run(e.getCause());
            }
        } catch (InterruptedException | CancellationException e) {
            // cancelled meanwhile: nobody waits for the result
        }
    }
}
