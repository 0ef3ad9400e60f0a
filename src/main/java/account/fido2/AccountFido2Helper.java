/*
 * Runs the FIDO2 operations of the account flow (capability query, registration, authentication,
 * authentication with login, registration check, deletion and listing of valid registered users)
 * off the caller's thread. Each public operation wraps its blocking work in a Callable inside a
 * CheckSnsLoginTask, records it in pendingTasks and submits it to the shared executor. Its
 * completion callback unwraps any failure and reports the result to the caller's ResultCallback.
 * Several completions also update the cached support and registration flags on the Fido2Manager
 * singleton. Server calls go through AccountApi and the on-device credential store through
 * Fido2ApiWrapper, while handleError turns an onError throwable into user feedback and release
 * cancels outstanding work.
 */
package account.fido2;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.account.StringIds;
import com.xiaomi.account.fido2.bean.AccountFido2ValidRegisterUser;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.fido2sdk.Fido2ApiWrapper;
import com.xiaomi.fido2sdk.common.Fido2ErrorCode;
import com.xiaomi.fido2sdk.common.Fido2Exception;
import com.xiaomi.fido2sdk.common.Fido2RegisteredDetails;
import com.xiaomi.fido2sdk.common.Fido2Response;
import com.xiaomi.fido2sdk.common.SupportedAuthenticator;
import com.xiaomi.fido2sdk.mifido2api.parameter.Attachment;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.utils.EventStatHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

import account.deviceid.DeviceIdHelper;

import utils.DeviceIdUtils;
import common.Logger;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.data.XMPassportInfo;

import callback.ResultCallback;

import account.error.ServerResponseException;

import com.xiaomi.accountsdk.request.InvalidResponseException;

import account.cloud.ToastUtils;

public class AccountFido2Helper {
    /**
     * Holds the application context taken in the constructor, so the helper does not keep the
     * caller's Activity alive.
     */
    private final Context context;
    private final Fido2ApiWrapper fido2ApiWrapper;
    private final ErrorHandler errorHandler;
    /**
     * Raw list of CheckSnsLoginTask objects; submitTask adds to it and release cancels and empties
     * it.
     */
    private final List pendingTasks = new ArrayList<>();

    public AccountFido2Helper(Context context) {
        this.context = context.getApplicationContext();
        this.fido2ApiWrapper = Fido2ApiWrapper.get(this.context);
        this.errorHandler = new ErrorHandler(this);
    }

    /**
     * task.get() wraps any exception thrown by a Callable in an ExecutionException, so its cause
     * is passed on instead. handleError can then match the real Fido2Exception,
     * InvalidResponseException or network exception. An InterruptedException is returned
     * unchanged.
     */
    private Throwable unwrapThrowable(Exception exception) {
        return exception instanceof ExecutionException ? exception.getCause() : exception;
    }

    /**
     * A task is recorded before it is submitted, so release() can cancel it even if it has not
     * started yet. Finished entries are dropped on the next submit, and release() clears the rest.
     */
    private void submitTask(CheckSnsLoginTask task) {
        pendingTasks.removeIf(t -> ((CheckSnsLoginTask) t).isDone());
        pendingTasks.add(task);
        ExecutorUtil.getExecutor().submit(task);
    }

    /**
     * Returns null when the wrapper reports no credentials, so callers must test for null rather
     * than for an empty list. Otherwise it sorts the wrapper's list in place, newest login first,
     * using the times Fido2Manager caches per user id.
     */
    private List getSortedRegisteredList() throws Fido2Exception {
        List allRegisteredList = fido2ApiWrapper.getAllRegisteredList("account.xiaomi.com");

        Logger.i("AccountFido2Helper", "getFido2SortRegisteredUsers>>>registeredDetails:" + allRegisteredList);
        if (allRegisteredList == null || allRegisteredList.size() == 0) {
            return null;
        }

        // 按照指纹登录时间倒叙：最新登录的在最上边
        allRegisteredList.sort(new Comparator() {
            // Arguments are reversed for a descending order. With o1 at time 100 and o2 at 200,
            // Long.compare(200, 100) is positive, so o2 sorts first. A user with no recorded login
            // gets 0 from getLoginTime and therefore sorts last.
            public int compareByLoginTime(Fido2RegisteredDetails o1, Fido2RegisteredDetails o2) {
                long loginTime1 = Fido2Manager.getInstance().getLoginTime(o1.userId);
                long loginTime2 = Fido2Manager.getInstance().getLoginTime(o2.userId);
                return Long.compare(loginTime2, loginTime1);
            }

            @Override
            public int compare(Object first, Object second) {
                return this.compareByLoginTime((Fido2RegisteredDetails) first, (Fido2RegisteredDetails) second);
            }
        });

        Logger.i("AccountFido2Helper", "getFido2SortRegisteredUsers>>>registeredDetails:" + allRegisteredList);
        return allRegisteredList;
    }

    /**
     * Returns an empty string when DeviceIdHelper throws DeviceIdException, so callers receive ""
     * instead of an exception. queryValidRegisteredList relies on this to skip such users.
     */
    private String getDeviceId(String userId) {
        String uDeviceId = "";
        try {
            uDeviceId = DeviceIdHelper.getUDevId(context, userId);
        } catch (DeviceIdUtils.DeviceIdException e) {
            Logger.w("AccountFido2Helper", "getUDeviceId>>>", e);
        }
        return uDeviceId;
    }

    /**
     * Deletes from the local store any credential ids the server lists under
     * "invalidCredentialIds". A missing key, a non-array value or an empty array all return
     * without calling the wrapper.
     */
    private void tryDeleteInvalidCredentialIds(JSONObject result) {
        if (!result.has("invalidCredentialIds")) {
            return;
        }

        JSONArray invalidCredentialIds = result.optJSONArray("invalidCredentialIds");
        Logger.i("AccountFido2Helper", "tryDeleteInvalidCredentialIds>>>" + invalidCredentialIds);

        if (invalidCredentialIds == null || invalidCredentialIds.length() == 0) {
            return;
        }

        // optString turns a non-string element into its string form and a JSON null into an empty
        // string, so every slot is filled.
        String[] credentialIDs = new String[invalidCredentialIds.length()];
        for (int i = 0; i < invalidCredentialIds.length(); ++i) {
            String data = invalidCredentialIds.optString(i);
            credentialIDs[i] = data;
        }

        try {
            // A failed local delete is only logged, so the caller goes on to evaluate the server
            // result that contained the invalid ids.
            boolean delResult = this.fido2ApiWrapper.deleteRegister("account.xiaomi.com", credentialIDs);
            Logger.i("AccountFido2Helper", "tryDeleteInvalidCredentialIds>>>delResult=" + delResult + "  credentialIDs=" + Arrays.toString(credentialIDs));
        } catch (Fido2Exception e) {
            Logger.w("AccountFido2Helper", "tryDeleteInvalidCredentialIds>>>del credential err:", e);
        }

    }

    /**
     * Reports whether a fingerprint authenticator is available. Once Fido2Manager holds a non-null
     * authenticator list, no query is made and the cached support flag is reported instead.
     */
    public void getSupportedAuthenticators(final ResultCallback callback) {
        List cacheList = Fido2Manager.getInstance().getSupportedAuthenticators();
        // A cached empty list also counts as a hit. It is stored after an unsupported-client
        // error, so later calls report false without querying the SDK again.
        if (cacheList != null) {
            Logger.i("AccountFido2Helper", "getSupportedAuthenticators>>>cacheList=" + cacheList);
            callback.onSuccess(Fido2Manager.getInstance().isFido2Supported());
            return;
        }

        this.submitTask(new CheckSnsLoginTask<List<SupportedAuthenticator>>(new Callable<List<SupportedAuthenticator>>() {
            @Override
            public List<SupportedAuthenticator> call() throws Fido2Exception {
                try {
                    return fido2ApiWrapper.getSupportedAuthenticators();
                } catch (Fido2Exception e) {
                    Fido2ErrorCode errorCode = e.getErrorCode();
                    // Only these two codes are cached as permanently unsupported. Any other
                    // Fido2Exception leaves the cache unset, so the next call queries again.
                    if (errorCode == Fido2ErrorCode.CLIENT_VERSION_BELOW_SUPPORT_MIN_VERSION
                            || errorCode == Fido2ErrorCode.NOT_SUPPORT) {
                        // 标记客户端不支持，后续不需要再本地调用
                        Fido2Manager.getInstance().setSupportedAuthenticators(new ArrayList<>());
                        EventStatHelper.recordEvent(923576004);
                    }
                    // Rethrown so that the completion callback sees it through task.get() and
                    // reports onError with the original exception.
                    throw e;
                }
            }
        }, new CheckSnsLoginTask.CompletionCallback<List<SupportedAuthenticator>>() {
            public void call(CheckSnsLoginTask<List<SupportedAuthenticator>> task) {
                boolean isFido2Supported = false;
                try {
                    List supportedAuthenticators = task.get();
                    // Support means at least one FINGERPRINT authenticator is present. A null or
                    // empty list, or a list with only other authenticator types, yields false.
                    if (supportedAuthenticators != null && !supportedAuthenticators.isEmpty()) {
                        for (Object o : supportedAuthenticators
                        ) {
                            SupportedAuthenticator authenticator = (SupportedAuthenticator) o;
                            if (authenticator.authenticator == SupportedAuthenticator.Authenticator.FINGERPRINT) {
                                isFido2Supported = true;
                                break;
                            }
                        }
                    }

                    // The list is cached even without a fingerprint entry. A null result leaves
                    // the cache null, so the next call queries the SDK again.
                    Fido2Manager.getInstance().setSupportedAuthenticators(supportedAuthenticators);

                    Logger.i("AccountFido2Helper", "getSupportedAuthenticators>>>" + supportedAuthenticators);
                    callback.onSuccess(isFido2Supported);
                } catch (InterruptedException | ExecutionException e) {
                    Logger.w("AccountFido2Helper", "getSupportedAuthenticators>>>", e);
                    callback.onError(unwrapThrowable(e));
                }

                // 更新指纹支持状态
                Fido2Manager.getInstance().setFido2Supported(isFido2Supported);
            }
        }));
    }


    /**
     * Deletes the first local credential whose userId matches, on the server first and then
     * locally. The callback gets true only when such a credential was found and the server call
     * did not throw.
     */
    public void deleteRegister(final String userId, final String authToken, final ResultCallback callback) {

        Logger.i("AccountFido2Helper", "deleteRegister>>>userId=" + userId);

        this.submitTask(new CheckSnsLoginTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Fido2Exception, InvalidResponseException, IOException, ServerResponseException {

                PassportInfo passportInfo = XMPassportInfo.build(context, "passportapi");
                // Without passport info no server call is possible, so the task fails with
                // ServerResponseException carrying the user id.
                if (passportInfo == null) {
                    Logger.i("AccountFido2Helper", "deleteRegister>>>passportInfo is empty");
                    throw new ServerResponseException(userId, null);
                }

                List registeredList = fido2ApiWrapper.getAllRegisteredList("account.xiaomi.com");
                Logger.i("AccountFido2Helper", "deleteRegister>>>registeredDetails=" + registeredList);

                if (registeredList == null || registeredList.size() == 0) {
                    return false;
                }

                for (Object o : registeredList) {
                    Fido2RegisteredDetails registeredDetails = (Fido2RegisteredDetails) o;

                    // The server delete runs before the local delete. If AccountApi throws, the
                    // local credential is kept and the exception reaches onError.
                    if (userId.equals(registeredDetails.userId)) {
                        // 删除服务器数据
                        AccountApi.deleteFido2Register(passportInfo, registeredDetails.credentialID, authToken, getDeviceId(userId));
                        // A local delete failure is only logged, so the result stays true once the
                        // server delete has succeeded.
                        try {
                            boolean delLocal = fido2ApiWrapper.deleteRegister("account.xiaomi.com", new String[]{registeredDetails.credentialID});
                            Logger.i("AccountFido2Helper", "deleteRegister>>>delLocal=" + delLocal);
                        } catch (Fido2Exception e) {
                            Logger.w("AccountFido2Helper", "deleteRegister>>>del local err: ", e);
                        }
                        return true;
                    }
                }

                return false;
            }
        }, new CheckSnsLoginTask.CompletionCallback<Boolean>() {
            public void call(CheckSnsLoginTask<Boolean> task) {
                // delResult stays false when the task fails, so the registered flag below is then
                // set to true. It is also set to true when no matching credential existed.
                boolean delResult = false;
                try {
                    delResult = task.get();
                    Logger.i("AccountFido2Helper", "deleteRegister>>>delResult=" + delResult);
                    callback.onSuccess(delResult);
                } catch (InterruptedException | ExecutionException e) {
                    Logger.w("AccountFido2Helper", "deleteRegister>>>", e);
                    callback.onError(unwrapThrowable(e));
                }

                // 更新指纹注册状态
                Fido2Manager.getInstance().setFidoRegistered(!delResult);
            }
        }));
    }

    /**
     * Authentication runs in four ordered steps: the server issues challenge parameters, the local
     * authenticator signs them, and the signed response is serialized and sent back. The callback
     * receives the server's string result.
     */
    public void fido2Auth(final String userId, SupportedAuthenticator.Authenticator authenticator, final ResultCallback callback) {

        Logger.i("AccountFido2Helper", "fido2Auth>>>userId=" + userId + "  authenticator=" + authenticator);

        final SupportedAuthenticator.Authenticator authenticatorFinal = authenticator;
        this.submitTask(new CheckSnsLoginTask<String>(new Callable<String>() {
            public String call() throws Fido2Exception, InvalidResponseException, IOException {
                // The same device id, possibly an empty string, is sent with both server calls, so
                // the challenge and the verification carry matching values.
                String uDevId = getDeviceId(userId);
                String serverAuthenticationData = AccountApi.getFido2AuthenticationParams(userId, authenticatorFinal.authType, uDevId);
                Fido2Response authentication = fido2ApiWrapper.authentication(serverAuthenticationData);
                String clientAuthenticatorData = authentication.toServerJsonString();
                return AccountApi.fido2Authenticate(userId, clientAuthenticatorData, authenticatorFinal.authType, uDevId);
            }
        }, new CheckSnsLoginTask.CompletionCallback<String>() {
            public void call(CheckSnsLoginTask<String> task) {
                String authenticationSuc = "";
                try {
                    authenticationSuc = task.get();
                    Logger.i("AccountFido2Helper", "fido2Auth>>>authenticationSuc=" + authenticationSuc);
                    callback.onSuccess(authenticationSuc);
                } catch (InterruptedException | ExecutionException e) {
                    Logger.w("AccountFido2Helper", "fido2Auth>>>", e);
                    callback.onError(unwrapThrowable(e));
                }

            }
        }));
    }

    /**
     * Follows the same challenge, sign and verify sequence as fido2Auth, but the final call also
     * logs in and returns an AccountInfo. Unlike the other operations, it leaves the Fido2Manager
     * flags unchanged.
     */
    public void fidoAuthAndLogin(final String userId, SupportedAuthenticator.Authenticator authenticator, final ResultCallback callback) {

        Logger.i("AccountFido2Helper", "fidoAuthAndLogin>>>userId=" + userId + "  authenticator=" + authenticator);

        final SupportedAuthenticator.Authenticator authenticatorFinal = authenticator;
        this.submitTask(new CheckSnsLoginTask<AccountInfo>(new Callable<AccountInfo>() {
            public AccountInfo call() throws Fido2Exception, InvalidResponseException, IOException {
                String uDevId = getDeviceId(userId);
                String serverAuthenticationData = AccountApi.getFido2AuthenticationParams(userId, authenticatorFinal.authType, uDevId);
                Fido2Response authentication = fido2ApiWrapper.authentication(serverAuthenticationData);
                String clientAuthenticatorData = authentication.toServerJsonString();
                return AccountApi.fido2AuthAndLogin(userId, "passportapi", clientAuthenticatorData, authenticatorFinal.authType, uDevId);
            }
        }, new CheckSnsLoginTask.CompletionCallback<AccountInfo>() {
            public void call(CheckSnsLoginTask<AccountInfo> task) {
                AccountInfo authenticationSuc = null;
                try {
                    authenticationSuc = task.get();
                    Logger.i("AccountFido2Helper", "fidoAuthAndLogin>>>authenticationSuc=" + authenticationSuc);
                    callback.onSuccess(authenticationSuc);
                } catch (InterruptedException | ExecutionException e) {
                    Logger.w("AccountFido2Helper", "fidoAuthAndLogin>>>", e);
                    callback.onError(unwrapThrowable(e));
                }

            }
        }));
    }


    /**
     * Intended for the Throwable delivered to a ResultCallback's onError by this helper.
     */
    public void handleError(Activity activity, Throwable throwable) {
        errorHandler.handle(activity, throwable);
    }


    /**
     * 查询注册状态
     */
    public void isRegistered(String userId, boolean needAuthService, String serviceToken, final ResultCallback callback) {
        // Delegates with invalid-credential deletion enabled.
        checkRegistered(userId, needAuthService, serviceToken, true, callback);
    }

    /**
     * 查询注册状态
     *
     * @param userId             待查询用户
     * @param needAuthService    是否请求服务端验证
     * @param serviceToken       服务端验证时携带的参数
     * @param callback           回调
     * @param needDeleteInvalidId 是否需要删除无效的credentialId
     */
    public void checkRegistered(final String userId, final boolean needAuthService, final String serviceToken,
                                final boolean needDeleteInvalidId, final ResultCallback callback) {
        Logger.i("AccountFido2Helper", "isRegistered>>>userId=" + userId + "  needAuthService=" + needAuthService);

        this.submitTask(new CheckSnsLoginTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Fido2Exception, InvalidResponseException, IOException, JSONException, Fido2ServerException {
                // Only local credentials stored for this user are considered. An empty or null
                // list ends the check as false without contacting the server.
                List<Fido2RegisteredDetails> registeredUsers = fido2ApiWrapper.queryRegisteredListByUserId("account.xiaomi.com", userId);
                boolean registered = false;
                Logger.i("AccountFido2Helper", "isRegistered>>>registeredDetails=" + registeredUsers);

                if (registeredUsers == null || registeredUsers.size() == 0) {
                    return false;
                }

                JSONArray params = new JSONArray();

                for (Fido2RegisteredDetails registeredDetails : registeredUsers) {
                    // 不需要服务端验证时，本地已注册就可以返回 true
                    if (userId.equals(registeredDetails.userId)) {
                        // Without server verification, any local credential whose userId matches
                        // is enough to return true.
                        if (!needAuthService) {
                            return true;
                        }

                        JSONObject robj = new JSONObject();
                        try {
                            // Each matching credential is sent with its user-verification change
                            // status and id. A JSONException skips only that entry.
                            robj.put("isUvsChange", registeredDetails.uvsStatus.value);
                            robj.put("credentialId", registeredDetails.credentialID);
                            params.put(robj);
                        } catch (JSONException e) {
                            Logger.w("AccountFido2Helper", "isRegistered>>>put params err:" + registeredDetails, e);
                        }
                    }
                }

                // When no entry matched the user or every put failed, the server is not asked and
                // the result is false.
                if (params.length() == 0) {
                    return false;
                }

                JSONObject result = AccountApi.checkFido2Registered(userId, params.toString(), serviceToken);
                // Invalid ids are removed locally before the response code is checked, so this
                // also happens when the code below leads to an exception.
                if (needDeleteInvalidId) {
                    tryDeleteInvalidCredentialIds(result);
                }
                // A missing "code" reads as -1 and falls to the default branch. For example, code
                // 0 returns true, 71012 throws Fido2ServerException with its localized message,
                // and 500 throws InvalidResponseException carrying the whole response as
                // pass-through info.
                int code = result.optInt("code", -1);
                switch (code) {
                    case 0:
                        registered = true;
                        break;
                    case 71011:
                        throw new Fido2ServerException(code, context.getString(StringIds.fido2Error71011));
                    case 71012:
                        throw new Fido2ServerException(code, context.getString(StringIds.fido2Error71012));
                    case 71015:
                        throw new Fido2ServerException(code, context.getString(StringIds.fido2NotSupported));
                    default:
                        throw new InvalidResponseException(code, result.optString("description"), new PassThroughErrorInfo(result));
                }

                return registered;
            }
        }, new CheckSnsLoginTask.CompletionCallback<Boolean>() {
            public void call(CheckSnsLoginTask<Boolean> task) {
                // isRegistered stays false on any failure, so the cached flag below is cleared
                // when the check fails. The callback may be null, as in
                // Fido2Manager.preCheckFidoStatus.
                boolean isRegistered = false;
                try {
                    isRegistered = task.get();
                    Logger.i("AccountFido2Helper", "isRegistered>>>userId=" + userId + "  isRegistered=" + isRegistered);
                    if (callback != null) {
                        callback.onSuccess(isRegistered);
                    }
                } catch (InterruptedException | ExecutionException e) {
                    Logger.w("AccountFido2Helper", "isRegistered>>>", e);
                    if (callback != null) {
                        callback.onError(unwrapThrowable(e));
                    }
                }

                // 更新指纹注册状态
                Fido2Manager.getInstance().setFidoRegistered(isRegistered);
            }
        }));
    }

    /**
     * Sends every local credential, newest login first, to the server and returns the users the
     * server reports back. The result is null when there are no local credentials or when the
     * server returns no users.
     */
    public void queryValidRegisteredList(ResultCallback callback) {

        Logger.i("AccountFido2Helper", "queryValidRegisteredList>>>");

        this.submitTask(new CheckSnsLoginTask<ArrayList<AccountFido2ValidRegisterUser>>(new Callable<ArrayList<AccountFido2ValidRegisterUser>>() {
            public ArrayList<AccountFido2ValidRegisterUser> call() throws Fido2Exception, InvalidResponseException, IOException, JSONException {
                // A null list means nothing is stored locally. The task then returns null and
                // onSuccess receives null, not an empty list.
                List registeredDetails = getSortedRegisteredList();
                if (registeredDetails == null) {
                    return null;
                }

                JSONArray params = new JSONArray();

                for (Object o : registeredDetails) {
                    Fido2RegisteredDetails registeredDetail = (Fido2RegisteredDetails) o;
                    String uid = registeredDetail.userId;

                    String uDevId = getDeviceId(uid);
                    String userId = registeredDetail.userId;
                    // Entries without a device id or user id are left out of the request and only
                    // logged.
                    if (!TextUtils.isEmpty(uDevId) && !TextUtils.isEmpty(userId)) {

                        JSONObject robj = new JSONObject();
                        robj.put("userId", userId);
                        robj.put("isUvsChange", registeredDetail.uvsStatus.value);
                        robj.put("credentialId", registeredDetail.credentialID);

                        params.put(robj);
                    } else {
                        Logger.i("AccountFido2Helper", "queryValidRegisteredList>>>user info invalid: userId=" + userId + " uDevId=" + uDevId);
                    }
                }

                // The server is called even when every entry was skipped and params is "[]".
                // Invalid ids are then deleted locally whatever the code.
                JSONObject result = AccountApi.queryValidFido2RegisteredList(params.toString());
                tryDeleteInvalidCredentialIds(result);

                int code = result.optInt("code", -1);
                switch (code) {
                    case 0:
                        JSONArray usersInfo = result.optJSONArray("data");
                        // A zero code with a missing or empty "data" array gives null, the same as
                        // having no local credentials.
                        if (usersInfo == null || usersInfo.length() == 0) {
                            return null;
                        }

                        ArrayList<AccountFido2ValidRegisterUser> validRegisterUsers = new ArrayList<>();
                        for (int i = 0; i < usersInfo.length(); ++i) {
                            // getJSONObject throws JSONException when an element is not an object,
                            // which fails the whole task. Missing fields within an object become
                            // empty strings through optString.
                            JSONObject userJobj = usersInfo.getJSONObject(i);
                            String thirdPartyId = userJobj.optString("userId");
                            String name = userJobj.optString("name");
                            String icon = userJobj.optString("icon");
                            validRegisterUsers.add(new AccountFido2ValidRegisterUser(thirdPartyId, name, icon));
                        }
                        return validRegisterUsers;

                    default:
                        throw new InvalidResponseException(code, result.optString("description"), new PassThroughErrorInfo(result));
                }
            }
        }, new CheckSnsLoginTask.CompletionCallback<ArrayList<AccountFido2ValidRegisterUser>>() {
            public void call(CheckSnsLoginTask<ArrayList<AccountFido2ValidRegisterUser>> task) {
                ArrayList<AccountFido2ValidRegisterUser> usersInfo;
                try {
                    usersInfo = task.get();
                    Logger.i("AccountFido2Helper", "queryValidRegisteredList>>>" + usersInfo);
                    callback.onSuccess(usersInfo);
                } catch (InterruptedException | ExecutionException e) {
                    Logger.w("AccountFido2Helper", "queryValidRegisteredList>>>", e);
                    callback.onError(unwrapThrowable(e));
                }
            }
        }));
    }

    /**
     * Registers a platform authenticator credential for the account. The server issues
     * registration parameters, the local SDK creates the credential, and the server records the
     * serialized response. Every step uses the same device id and auth token.
     */
    public void registration(final Account account, SupportedAuthenticator.Authenticator authenticator, final String authToken, final ResultCallback callback) {

        Logger.i("AccountFido2Helper", "registration>>>account=" + account + "  authenticator=" + authenticator);

        final SupportedAuthenticator.Authenticator authenticatorFinal = authenticator;
        this.submitTask(new CheckSnsLoginTask<Boolean>(new Callable<Boolean>() {

            public Boolean call() throws Fido2Exception, InvalidResponseException, IOException, ServerResponseException {
                PassportInfo passportInfo = XMPassportInfo.build(context, "passportapi");
                if (passportInfo == null) {
                    Logger.i("AccountFido2Helper", "registration>>>passportInfo is empty");
                    // Fails like deleteRegister when passport info is unavailable, here carrying
                    // the account name.
                    throw new ServerResponseException(account.name, null);
                }
                String uDevId = getDeviceId(account.name);

                String fido2ParameterStr = AccountApi.getFido2RegistrationParams(passportInfo, Attachment.PLATFORM.value, authenticatorFinal.authType, uDevId, authToken);
                Fido2Response registration = fido2ApiWrapper.registration(fido2ParameterStr);
                return AccountApi.fido2Register(registration.toServerJsonString(), passportInfo, uDevId, authToken);
            }
        }, new CheckSnsLoginTask.CompletionCallback<Boolean>() {
            public void call(CheckSnsLoginTask<Boolean> task) {
                // The registered flag is set to the server's boolean result, or to false when any
                // step throws.
                boolean registerSuc = false;
                try {
                    registerSuc = task.get();
                    Logger.i("AccountFido2Helper", "registration>>>registerSuc=" + registerSuc);
                    callback.onSuccess(registerSuc);
                } catch (InterruptedException | ExecutionException e) {
                    Logger.w("AccountFido2Helper", "registration>>>", e);
                    callback.onError(unwrapThrowable(e));
                }

                // 状态更新
                Fido2Manager.getInstance().setFidoRegistered(registerSuc);
            }
        }));
    }

    /**
     * Cancels every recorded task with interruption, including ones not yet started, then releases
     * the FIDO2 wrapper. Completion callbacks of tasks that already finished are not affected.
     */
    public void release() {
        Logger.i("AccountFido2Helper", "release>>>" + this);

        for (Object o : pendingTasks) {
            CheckSnsLoginTask task = (CheckSnsLoginTask) o;
            task.cancel(true);
        }
        pendingTasks.clear();

        fido2ApiWrapper.release();
    }

    /**
     * Scene strings. Fido2Manager passes USER_SECURITY's value as the serviceToken argument of
     * checkRegistered.
     */
    public enum UsageScene {
        JSB("jsb"), CONFIRM("confirm"), USER_SECURITY("usercenter");

        public final String value;

        UsageScene(String scene) {
            value = scene;
        }
    }

    /**
     * Turns a failure from the helper's callbacks into user feedback, either a toast or
     * PassThroughErrorHandler.
     */
    private static class ErrorHandler {
        final AccountFido2Helper helper;

        ErrorHandler(AccountFido2Helper helper) {
            this.helper = helper;
        }

        private void handleFido2Error(Fido2Exception exception) {
            // Codes without a case keep 0, and showToast ignores values that are not positive, so
            // nothing is shown for them.
            int msg = 0;
            Fido2ErrorCode errorCode = exception.getErrorCode();
            switch (errorCode) {
                case SDK_ERR:
                case SDK_ERR_COULD_RETRY:
                case CLIENT_RESPONSE_PARSE_ERR:
                case PARAMS_ERR:
                case SERVER_DATA_PARSE_ERR:
                case UN_KNOWN:
                    msg = StringIds.fido2SdkError;
                    break;
                case TIMEOUT:
                    msg = StringIds.fido2Timeout;
                    break;
                case ALREADY_REGISTRATION:
                    msg = StringIds.fido2AlreadyRegistered;
                    break;
                case NOT_REGISTERED:
                    msg = StringIds.fido2NotRegistered;
                    break;
                case CREDENTIALS_NOT_EXIST:
                case SECURITY_ERR:
                    msg = StringIds.fido2SecurityError;
                    break;
                case CLIENT_VERSION_BELOW_SUPPORT_MIN_VERSION:
                case CLIENT_VERSION_NOT_SUPPORTED_OPERATION:
                case NOT_SUPPORT:
                    msg = StringIds.fido2NotSupported;
                    break;
            }
            showToast(msg);
        }

        /**
         * Passes the exception's own pass-through info, plus a fallback holding the general error
         * text with the numeric code appended, for example ", errCode=71011".
         */
        private void showPassThroughError(Activity activity, InvalidResponseException e) {
            PassThroughErrorHandler.handle(activity, e.getPassThroughErrorInfo(),
                    new PassThroughErrorInfo.PassThroughErrorInfoBuilder()
                            .setMessage(activity.getString(StringIds.generalError) + ", errCode=" + e.code).build());
        }

        private void showToast(int msg) {
            if (msg > 0) {
                ToastUtils.showToast(msg);
            }
        }

        /**
         * Checks types in order: FIDO2 SDK errors, server responses, unknown host, then SSL
         * handshake. Any other throwable, including Fido2ServerException, gets the general error
         * toast.
         */
        public void handle(Activity activity, Throwable throwable) {
            if (throwable instanceof Fido2Exception) {
                handleFido2Error((Fido2Exception) throwable);
            } else if (throwable instanceof InvalidResponseException) {
                showPassThroughError(activity, (InvalidResponseException) throwable);
            } else if (throwable instanceof UnknownHostException) {
                showToast(StringIds.networkError);
            } else if (throwable instanceof SSLHandshakeException) {
                // An SSL handshake failure is wrapped as an InvalidResponseException with its own
                // title and message, so it goes through the same pass-through display.
                PassThroughErrorInfo errorInfo = new PassThroughErrorInfo.PassThroughErrorInfoBuilder()
                        .setTitle(activity.getString(StringIds.sslErrorTitle))
                        .setMessage(activity.getString(StringIds.sslErrorMessage))
                        .build();
                showPassThroughError(activity, new InvalidResponseException(errorInfo));
            } else {
                showToast(StringIds.generalError);
            }
        }
    }
}
