package servicetoken;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.accountsdk.account.f_2;
import com.xiaomi.accountsdk.account.g_2;
import com.xiaomi.passport.accountmanager.j_2;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.uicontroller.e_2;
import com.xiaomi.passport.utils.e0_2;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Both entry points build the same task: refresh the token, fail on a bad result, then make one
 * call with it. They differ only in that last call and in securityLevel.
 */
public abstract class ServiceTokenFetcher {
   
    /**
     * Returns the task already submitted; its outcome reaches the caller only through callback.
     */
    public static e_2 fetchSecureAsync(final Account account,
            final String serviceId, final String context,
            final int securityLevel, final ResultCallback callback) {
        e_2 task=new e_2(new Callable<OperationResult>() {
            @Override
            public OperationResult call() throws Exception {
                    ServiceTokenResult tokenResult = refreshServiceToken(account);
                    // A null result and every status other than ERROR_NONE fail the task before
                    // the token is used.
                    if (tokenResult == null || tokenResult.errorCode != ServiceTokenResult.ErrorCode.ERROR_NONE) {
                        throw new ServiceTokenException(tokenResult == null ? "empty serviceToken"
                                : tokenResult.errorMessage);
                    }
                    return f_2.E0(tokenResult,
                            serviceId, context, securityLevel, "passportapi");


            }
        },new e_2.b_2(){
            @Override
            public void call(e_2 task) {
                try {
                    OperationResult result=(OperationResult) task.get();
                    // An exception thrown by onSuccess is not caught here, so it never reaches
                    // onFailure.
                    callback.onSuccess(result);
                } catch (ExecutionException e) {
                    // Passes the cause, not the wrapper, so callers see what call() threw, such as
                    // ServiceTokenException.
                    callback.onFailure(e.getCause());
                } catch (InterruptedException e) {
                    callback.onFailure(e);
                }
            }
        });
        e0_2.a().submit(task);
        return task;
    }

    /**
     * Same flow as fetchSecureAsync, minus the security level.
     */
    public static e_2 fetchAsync(final Account account,
            final String serviceId, final String context,
            final ResultCallback callback) {
        e_2 task=new e_2(new Callable<OperationResult>() {
            @Override
            public OperationResult call() throws Exception {
                    ServiceTokenResult tokenResult = refreshServiceToken(account);
                    if (tokenResult == null || tokenResult.errorCode != ServiceTokenResult.ErrorCode.ERROR_NONE) {
                        throw new ServiceTokenException(tokenResult == null ? "empty serviceToken"
                                : tokenResult.errorMessage);
                    }
                    return f_2.R0(tokenResult,
                            serviceId, context, "passportapi");


            }
        },new e_2.b_2(){
            @Override
            public void call(e_2 task) {
                try {
                    OperationResult result=(OperationResult) task.get();
                    callback.onSuccess(result);
                } catch (ExecutionException e) {
                    callback.onFailure(e.getCause());
                } catch (InterruptedException e) {
                    callback.onFailure(e);
                }
            }
        });
        e0_2.a().submit(task);
        return task;
    }

    // Invalidates any cached token before requesting a fresh one.
    private static ServiceTokenResult refreshServiceToken(Account account) throws Exception {
        Context context = g_2.b();
        j_2 accountManager = j_2.B(context);
        ServiceTokenResult oldToken = accountManager.j(account, "passportapi", null);
        // With no cached token there is nothing to invalidate, and the request goes out directly.
        if (oldToken != null) {
            accountManager.invalidateServiceToken(oldToken).get();
        }
        return accountManager.z(account, "passportapi", null)
                .get();
    }

}
