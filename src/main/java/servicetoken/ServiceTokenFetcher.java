/*
 * Sends or verifies an SMS code for an account on a background executor, each time with a freshly
 * fetched "passportapi" service token. Each public method wraps a Callable in a CheckSnsLoginTask.
 * The Callable gets the token through refreshServiceToken, throws ServiceTokenException if the
 * token is null or failed, and returns AccountApi's result. The task's completion callback reads
 * that outcome with get() and reports it to the caller's ResultCallback, and the task is submitted
 * to ExecutorUtil's executor and returned.
 */
package servicetoken;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.utils.ExecutorUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public abstract class ServiceTokenFetcher {
   
    /**
     * Returns without waiting; callback must be non-null, since both the success and the failure
     * path call it without a check.
     */
    public static CheckSnsLoginTask sendSmsCode(final Account account,
            final String serviceId, final String context,
            final int securityLevel, final ResultCallback callback) {
        CheckSnsLoginTask task=new CheckSnsLoginTask(new Callable<OperationResult>() {
            @Override
            public OperationResult call() throws Exception {
                    ServiceTokenResult tokenResult = refreshServiceToken(account);
                    if (tokenResult == null || tokenResult.errorCode != ServiceTokenResult.ErrorCode.ERROR_NONE) {
                        // A null result gives the message "empty serviceToken"; a result whose
                        // errorCode is not ERROR_NONE gives its own errorMessage.
                        throw new ServiceTokenException(tokenResult == null ? "empty serviceToken"
                                : tokenResult.errorMessage);
                    }
                    // The last argument is the same "passportapi" id that refreshServiceToken
                    // fetches the token for.
                    return AccountApi.sendSmsCodeForServiceToken(tokenResult,
                            serviceId, context, securityLevel, "passportapi");


            }
        },new CheckSnsLoginTask.CompletionCallback(){
            @Override
            public void call(CheckSnsLoginTask task) {
                try {
                    OperationResult result=(OperationResult) task.get();
                    callback.onSuccess(result);
                } catch (ExecutionException e) {
                    // Unwrapped with getCause() so onFailure receives the underlying throwable
                    // rather than the ExecutionException wrapper.
                    callback.onFailure(e.getCause());
                } catch (InterruptedException e) {
                    callback.onFailure(e);
                }
            }
        });
        ExecutorUtil.getExecutor().submit(task);
        // The task is already submitted when returned, so its work may have started before the
        // caller sees it.
        return task;
    }

    /**
     * Same flow as sendSmsCode, minus the security level.
     */
    public static CheckSnsLoginTask verifySmsCode(final Account account,
            final String serviceId, final String context,
            final ResultCallback callback) {
        CheckSnsLoginTask task=new CheckSnsLoginTask(new Callable<OperationResult>() {
            @Override
            public OperationResult call() throws Exception {
                    ServiceTokenResult tokenResult = refreshServiceToken(account);
                    // Same token check as sendSmsCode: a null or failed token ends the task with a
                    // ServiceTokenException.
                    if (tokenResult == null || tokenResult.errorCode != ServiceTokenResult.ErrorCode.ERROR_NONE) {
                        throw new ServiceTokenException(tokenResult == null ? "empty serviceToken"
                                : tokenResult.errorMessage);
                    }
                    return AccountApi.verifySmsCodeForServiceToken(tokenResult,
                            serviceId, context, "passportapi");


            }
        },new CheckSnsLoginTask.CompletionCallback(){
            @Override
            public void call(CheckSnsLoginTask task) {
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
        ExecutorUtil.getExecutor().submit(task);
        return task;
    }

    // Invalidates any cached token before requesting a fresh one.
    private static ServiceTokenResult refreshServiceToken(Account account) throws Exception {
        Context context = AccountSdkConfig.getApplicationContext();
        AccountManagerHelper accountManager = AccountManagerHelper.getInstance(context);
        ServiceTokenResult oldToken = accountManager.peekServiceToken(account, "passportapi", null);
        if (oldToken != null) {
            // get() blocks until invalidation finishes, so getServiceToken below is only requested
            // after the old token is invalidated.
            accountManager.invalidateServiceToken(oldToken).get();
        }
        // Blocks until the token request completes; its result may still be null or carry an
        // error, which both callers check.
        return accountManager.getServiceToken(account, "passportapi", null)
                .get();
    }

}
