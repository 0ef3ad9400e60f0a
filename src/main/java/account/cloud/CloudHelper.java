/*
 * Client calls to the account's cloud services. Most public static methods build query parameters
 * and a header map from a session's user id, cUserId and service token (or a pass token), send one
 * request through ServiceRequest, SecureRequest, HttpRequest or HttpClient, and turn the JSON
 * "code", "description" and "data" fields into a return value or a checked exception. Code 0 means
 * success, and each call maps its own other codes to specific exception types. The device id from
 * AccountDeviceIdManager is used by many calls through getDeviceId, addDeviceCookies and
 * buildUserCookie. The device-lock calls all go through deviceLockRequest, and social profiles
 * come from the public QQ and Facebook graph endpoints.
 */
package account.cloud;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.account.data.DeviceInfo;
import com.xiaomi.account.data.LockedDeviceInfo;
import com.xiaomi.account.sns.lib.SNSPlatform;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.data.MiuiActivatorInfo;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidVerifyCodeException;
import com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.EventStatHelper;

import account.deviceid.AccountDeviceIdManager;
import account.deviceid.DeviceIdHelper;
import account.error.AuthException;
import account.error.CaptchaException;
import account.error.DeviceIdException;
import account.error.GenericException;
import account.error.ProtocolException;
import account.error.RequestException;
import account.error.ServiceException;
import account.error.UnverifiedPhoneException;
import account.error.UserRestrictedException;
import account.error.VerificationException;
import account.error.VerifyException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;
import exception.AuthFailedException;
import account.http.HttpClient;
import account.http.HttpRequest;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import account.error.ServerException;
import account.http.ServiceRequest;
import account.oaid.OaidHelper;
import account.oaid.OaidType;
import model.DeviceListPage;
import account.passport.PassThroughResult;
import com.xiaomi.accountsdk.account.data.PassportInfo;
import account.sns.OAuthInfo;
import account.sns.OAuthParams;
import account.sns.SessionInfo;
import account.sns.SnsHelper;
import account.sns.exception.SnsAuthException;
import account.tasks.BindIdTask;
import utils.DeviceIdUtils;
import account.util.LocaleUtils;
import common.Logger;
import account.util.RequestParams;
import com.xiaomi.accountsdk.utils.UserSpaceIdUtil;
import app.sns.SnsUserInfo;
import cloud.galrinex.MiTsmDepend;
import metrics.stats.StatTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract and made only of static members and constants, so it keeps no state between calls and
 * is used without instances.
 */
public abstract class CloudHelper {
    private static final String TAG = "CloudHelper";

    /**
     * Base for the sns, serviceLogin and logoutDevice URLs below; public so other classes can
     * build URLs on the same host.
     */
    public static final String passportHost = AccountConstants.PASSPORT_URL_BASE;
    private static final String userApiHost = AccountConstants.USER_API_URL_BASE;

    private static final String SUCCESS_CODE_STR = "code";
    private static final String SUCCESS_DESC_STR = "description";
    private static final String UNBIND_DEVICE_ID_STR = "devIds";
    private static final String UNBIND_USER_ID_STR = "userId";
    private static final String UNBIND_SID_STR = "sid";
    private static final String archSTStr = "authST";
    private static final String archSIDStr = "sid";
    private static final String DEV_ID_STATUS_STR = "status";
    /**
     * Boxed so it can be compared with equals against the untyped Object taken from a response
     * map; an Integer 0 matches, but a Long 0 or the String "0" does not and counts as failure.
     */
    private static final Integer successCode = 0;

    /**
     * Prefix shared by the two public sns bind URLs that follow.
     */
    private static final String snsUrl = passportHost + "/sns";
    public static final String snsBindAuthUrl = snsUrl + "/bind/auth";
    public static final String snsBindFinishUrl = snsUrl + "/bind/finish";
    public static final String serviceLoginUrl = passportHost + "/serviceLogin";
    private static final String snsBindInfoUrl = userApiHost + "/user/sns/bindInfo";
    private static final String accessTokenUrl = userApiHost + "/user/accessToken";
    private static final String deleteAccessTokenUrl = userApiHost + "/user/accessToken/full/delete";
    private static final String deleteDeviceUrl = AccountConstants.DEVICE_API_URL_BASE + "/api/user/device/delete";
    private static final String logoutDeviceUrl = passportHost + "/logoutDevice";
    private static final String bindIdAndLimitUrl = userApiHost + "/user/getUserBindIdAndLimit";
    private static final String payInfoUrl = userApiHost  + "/user/payInfo";
    /**
     * Package-private, unlike most URLs here, so code in the same package can reach the ad switch
     * endpoints too.
     */
    static final String setAdSwitchStatusUrl = userApiHost + "/user/setAdSwitchStatus";
    static final String getAdSwitchStatusUrl = userApiHost + "/user/getAdSwitchStatus";
    public static final String adListUrl = AccountConstants.ACCOUNT_URL_BASE + "/about/ad/list";
    private static final String sendModifySafePhoneTicketUrl = userApiHost + "/user/sendModifySafePhoneTicket";
    private static final String modifySafePhoneUrl = userApiHost + "/user/modifySafePhone";
    private static final String changePasswordUrl = userApiHost + "/user/native/changePassword";

    /**
     * Sent as a header for the pass-token calls (logout, vcode, confirm) and as a query parameter
     * by changePassword.
     */
    private static final String PASS_TOKEN_STR = "passToken";
    private static final String CUSER_ID = "cUserId";

    /**
     * Sets the ad switch to status and returns the server's code and description with the
     * requested status echoed back; a non-zero code is not thrown but returned in the result.
     */
    public static PassThroughResult setAdSwitchStatus(
            SessionInfo passportInfo, String status) throws AccessDeniedException, AuthFailedException,
            ServerException, InvalidResponseException, IOException {
        if (passportInfo == null) {
            throw new IllegalArgumentException("passport info should not be null");
        }
        if (status == null) {
            throw new IllegalArgumentException("set ad switch status params should not be null");
        }
        String url = setAdSwitchStatusUrl;

        // The user fields (userId, devId, OS versions, incremental build, oaid) plus status travel
        // in the argument position that changePassword uses for its query parameters.
        final RequestParams cookies = buildUserCookie(passportInfo);
        cookies.put("status", status);
        // The service token and cUserId, plus the device id and user space id added next.
        final RequestParams headers = buildServiceTokenCookie(passportInfo);
        addDeviceCookies(headers);

        HttpRequest.ResponseBody responseBody = ServiceRequest.executeBody(url, cookies, headers, true, passportInfo.getSecurity());

        if (responseBody == null) {
            throw new InvalidResponseException("result content is null");
        }
        // A body without an integer "code" or a "description" string makes getInt or getString
        // throw JSONException, which becomes InvalidResponseException below.
        String result = AccountApi.getResponseContent(responseBody);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt(SUCCESS_CODE_STR);
            String desc = jsonObject.getString(SUCCESS_DESC_STR);
            PassThroughResult response = new PassThroughResult();
            response.code = code;
            response.description = desc;
            // Taken from the argument, not the response, so it reports what was asked for even
            // when the code is non-zero.
            response.status = status;
            response.errorInfo = new PassThroughErrorInfo(jsonObject);
            return response;
        } catch (JSONException e) {
            throw new InvalidResponseException("result not json");
        }
    }

    /**
     * Puts the current device id into oAuthParams before the request; with no device id the error
     * is logged, no request is sent and null is returned.
     */
    public static OAuthInfo getOAuthInfo(OAuthParams oAuthParams)
            throws AuthFailedException, InvalidResponseException, IOException, GenericException {
        OAuthInfo oAuthInfo = null;
        try {
            // Elapsed realtime is used so the measured duration is not affected by wall-clock
            // changes; the time is recorded only when the call returns normally.
            long requestStartTime = SystemClock.elapsedRealtime();
            oAuthParams.deviceId = getDeviceId();
            oAuthInfo = AccountApi.getOAuthInfo(oAuthParams);
            long requestTime = SystemClock.elapsedRealtime() - requestStartTime;
            StatTracker.getInstance().recordRequest(AccountConstants.OAUTH_URL_BASE + "authorize?skip_confirm=true", requestTime);
        } catch (DeviceIdException e) {
            Logger.error(TAG, "get device id error when get oauth info: ", e);
        }
        return oAuthInfo;
    }

    /**
     * Returns false without sending anything when this device has no id; otherwise the result of
     * AccountApi.uploadDeviceInfo.
     */
    public static boolean uploadDeviceInfo(SessionInfo passportInfo, Map params)
            throws AccessDeniedException, AuthFailedException, ServerException, InvalidResponseException, IOException {
        try {
            String deviceId = getDeviceId();
            return AccountApi.uploadDeviceInfo(passportInfo, deviceId, params);
        } catch (DeviceIdException e) {
            Logger.error(TAG, "uploadDeviceInfo", e);
            return false;
        }
    }

    /**
     * Adds deviceId and userSpaceId to the given map in place, so the caller's headers carry them;
     * a null map is rejected rather than ignored.
     */
    private static void addDeviceCookies(RequestParams headers) {
        if (headers == null) {
            throw new IllegalArgumentException("cookie params should not be null");
        }
        headers.putEncoded("deviceId", AccountDeviceIdManager.getInstance().getDeviceId()).putEncoded("userSpaceId", UserSpaceIdUtil.getUserSpaceId());
    }

    /**
     * Returns null for a null session; callers here check the session first, so they never get
     * that null.
     */
    private static RequestParams buildUserCookie(SessionInfo passportInfo) {
        if (passportInfo == null) {
            return null;
        }
        Application application = AccountSdkConfig.getApplication();
        String miuiVersion = BuildInfo.getMiuiUiVersionName();
        String miOSVersion = BuildInfo.getMiOsVersionName();
        String userId = passportInfo.getUserId();
        String deviceId = AccountDeviceIdManager.getInstance().getDeviceId();
        String incremental = Build.VERSION.INCREMENTAL;
        String oaid = OaidHelper.getOaid(application, OaidType.OAID);
        return new RequestParams().put("userId", userId).put("devId", deviceId).put("miuiVersion", miuiVersion).put("miOSVersion", miOSVersion).put("incremental", incremental).put("oaid", oaid);
    }

    /**
     * Changes the password and returns the new pass token from the response's data; the old pass
     * token, the new password, sid and aceSt are all sent as query parameters.
     */
    public static String changePassword(SessionInfo passportInfo, String passToken, String pwd, String aceSt, String sid) throws AuthFailedException, InvalidResponseException, ServerException, IOException, AuthException, RequestException {
        if (passportInfo == null) {
            Logger.info(TAG, "passport info should be not null");
            throw new AuthFailedException("passport info is null");
        }
        final String url = changePasswordUrl;
        // The first 15 characters of a random UUID; for a UUID beginning "123e4567-e89b-12d3" the
        // trace id is "123e4567-e89b-1", hyphens included.
        final String traceId = UUID.randomUUID().toString().substring(0, 15);

        // The "_json" parameter is always "true" for this call.
        final RequestParams getParams = new RequestParams().put(UNBIND_USER_ID_STR, passportInfo.getUserId()).put("pwd", pwd).put(PASS_TOKEN_STR, passToken).putEncoded(archSIDStr, sid).put(archSTStr, aceSt).put("traceId", traceId).put("_json", String.valueOf(true));
        final RequestParams headers = buildServiceTokenCookie(passportInfo);

        HttpRequest.ResponseBody body = ServiceRequest.executeBody(url, getParams, headers, true, passportInfo.getSecurity());
        if (body == null) {
            throw new InvalidResponseException("result content is null");
        }

        String text = AccountApi.getResponseContent(body);
        try {
            JSONObject json = new JSONObject(text);
            int code = json.getInt(SUCCESS_CODE_STR);
            String errorMsg = "code: " + code + ", desc: " + json.optString("description");
            PassThroughErrorInfo errorInfo = new PassThroughErrorInfo(json);
            Logger.info(TAG, "changePassword: " + errorMsg);
            // Code 0 returns data.passToken (a body without it becomes InvalidResponseException);
            // 85110, 70003, 70002, 70055 and 70056 record one stat event and throw
            // RequestException; 21317 records another and throws AuthException with its flag
            // false; any other code throws InvalidResponseException carrying the pass-through
            // error info.
            switch (code) {
                case 0:
                    JSONObject data = json.getJSONObject("data");
                    return data.getString("passToken");
                case 85110:
                case 70003:
                case 70002:
                case 70055:
                case 70056:
                    EventStatHelper.recordEventWithParam(923578000, String.valueOf(code));
                    throw new RequestException(code, errorMsg);
                case 21317:
                    EventStatHelper.recordEventWithParam(923578012, String.valueOf(code));
                    throw new AuthException(code, errorMsg, false);
                default:
                    throw new InvalidResponseException(errorMsg, errorInfo);
            }
        } catch (JSONException e) {
            throw new InvalidResponseException("result not json: " + text);
        }
    }

    /**
     * Builds a DeviceInfo from one raw device map and flags it as current when its deviceId equals
     * curDeviceId; returns null for a null map.
     */
    private static DeviceInfo parseDeviceInfo(HashMap result, String curDeviceId) {
        if (result == null) {
            return null;
        }
        DeviceInfo.Builder builder = new DeviceInfo.Builder();
        String deviceId = (String) result.get("deviceId");
        builder.setDeviceId(deviceId);
        // TextUtils.equals treats two nulls as equal, so the result depends on both ids being
        // present.
        boolean isCurrentDevice = TextUtils.equals(deviceId, curDeviceId);
        builder.setIsCurrentDevice(isCurrentDevice);
        builder.setDeviceIdMask((String) result.get("deviceIdMask"));
        builder.setDeviceName((String) result.get("deviceName"));
        builder.setModelName((String) result.get("modelName"));
        // These three fields are set only when present, so the builder keeps its own defaults when
        // the server omits them.
        if (result.get("darkModeImageUrl") != null) {
            builder.setDarkModeImageUrl((String) result.get("darkModeImageUrl"));
        }
        if (result.get("micloudFind") != null) {
            builder.setMicloudFind((Boolean) result.get("micloudFind"));
        }
        if (result.get("urlParam") != null) {
            builder.setUrlParam((String) result.get("urlParam"));
        }
        builder.setFullImageUrl((String) result.get("fullImageUrl"));
        builder.setLoginDate((String) result.get("loginDate"));
        builder.setLoginDateTime((String) result.get("loginDateTime"));

        Object needConfirm = result.get("needConfirm");
        // A missing or non-Boolean needConfirm counts as false.
        builder.setNeedConfirm(needConfirm instanceof Boolean ? (Boolean) needConfirm : false);

        Object supportDelete = result.get("supportDelete");
        // A missing or non-Boolean supportDelete counts as true, so devices are deletable unless
        // the server says otherwise.
        builder.setSupportDelete(supportDelete instanceof Boolean ? (Boolean) supportDelete : true);

        Object deleteConfirmInfo = result.get("deleteConfirmInfo");
        // The four dialog texts are read only when deleteConfirmInfo is a map, and each falls back
        // to an empty string when missing or not a String.
        if (deleteConfirmInfo instanceof Map) {
            Map confirmInfo = (Map) deleteConfirmInfo;
            Object title = confirmInfo.get("title");
            builder.setDeleteTitle(title instanceof String ? (String) title : "");
            Object content = confirmInfo.get("content");
            builder.setDeleteContent(content instanceof String ? (String) content : "");
            Object postBtn = confirmInfo.get("postBtn");
            builder.setDeletePostBtn(postBtn instanceof String ? (String) postBtn : "");
            Object cancelBtn = confirmInfo.get("cancelBtn");
            builder.setDeleteCancelBtn(cancelBtn instanceof String ? (String) cancelBtn : "");
        }
        return builder.build();
    }

    /** The access token of the social account of type {@code snsName} bound to the account. */
    public static String getBindedAccessToken(PassportInfo passportInfo, String snsName)
            throws IOException, AuthenticationFailureException, AccessDeniedException, InvalidResponseException, CipherException {
        // The social type and user id go as query parameters; cUserId and the service token go as
        // cookies for SecureRequest.getAsMap.
        Map<String, String> params = new HashMap<>();
        params.put("snsType", snsName);
        params.put("userId", passportInfo.getUserId());
        Map<String, String> cookies = new HashMap<>();
        cookies.put(CUSER_ID, passportInfo.getCUserId());
        cookies.put(SERVICE_TOKEN, passportInfo.getServiceToken());
        SimpleRequest.MapContent result = SecureRequest.getAsMap(accessTokenUrl, params, cookies, true, passportInfo.getSecurity());
        // A null result leaves code null, which fails the equals check below and throws with the
        // result in the message.
        Object code = result == null ? null : result.getFromBody(SUCCESS_CODE_STR);
        Object data = result == null ? null : result.getFromBody("data");
        if (!successCode.equals(code) || !(data instanceof Map)) {
            throw new InvalidResponseException("no access token: " + result);
        }
        Object token = ((Map) data).get("accessToken");
        // A response whose data lacks a String accessToken yields null rather than an exception.
        return token instanceof String ? (String) token : null;
    }

    /**
     * Deletes the stored access token for one social type and returns true on code 0; every other
     * outcome throws, so the return value is never false.
     */
    public static boolean deleteSnsAccessToken(PassportInfo passportInfo, String snsName) throws ServerException, InvalidResponseException, IOException {
        // The user id must be made only of digits; otherwise the call is refused before any
        // request.
        if (passportInfo == null || !TextUtils.isDigitsOnly(passportInfo.getUserId())) {
            throw new IllegalArgumentException("illegal param");
        }
        RequestParams getParams = new RequestParams().put("snsType", snsName).put("userId", passportInfo.getUserId());
        RequestParams headers = new RequestParams().put(CUSER_ID, passportInfo.getCUserId()).put(SERVICE_TOKEN, passportInfo.getServiceToken());
        HttpRequest.ResponseMap result = ServiceRequest.executeMap(deleteAccessTokenUrl, getParams, headers, true, passportInfo.getSecurity());
        if (result == null) {
            throw new IOException("failed to get response to delete sns accesstoken");
        }
        Object code = result.get(SUCCESS_CODE_STR);
        String desc = (String) result.get(SUCCESS_DESC_STR);
        PassThroughErrorInfo errorInfo = new PassThroughErrorInfo(result);
        if (!successCode.equals(code)) {
            // The numeric code, the description and the pass-through error info all go to the
            // caller in the exception.
            throw new InvalidResponseException(((Integer) code).intValue(), desc, errorInfo);
        }
        return true;
    }

    /**
     * Unbinds any number of devices from the account in requests of up to 20 ids; a null session
     * throws InvalidResponseException with code 401.
     */
    public static void deleteBindedDevices(SessionInfo passportInfo, String... deviceIds) throws InvalidResponseException, ServerException, IOException, AuthFailedException, AccessDeniedException {
        if (passportInfo == null) {
            Logger.info(TAG, "null passportInfo");
            throw new InvalidResponseException(401, "null passportInfo");
        }
        // send the device ids in batches of at most 20
        int index = 0;
        // With 45 ids the loop sends three requests of 20, 20 and 5 ids; with no ids it sends
        // none. A failing batch throws at once, and earlier batches stay deleted.
        while (index < deviceIds.length) {
            int batchSize = Math.min(20, deviceIds.length - index);
            String[] batch = new String[batchSize];
            int batchIndex = 0;
            while (batchIndex < batchSize) {
                batch[batchIndex] = deviceIds[index];
                batchIndex++;
                index++;
            }
            // Each batch gets its own trace id, so the requests can be told apart in logs.
            final String traceId = UUID.randomUUID().toString().substring(0, 15);
            // The batch ids are joined with commas into one devIds value, and sid is fixed to
            // "deviceinfo".
            RequestParams getParams = new RequestParams().put(UNBIND_USER_ID_STR, passportInfo.getUserId())
                    .put(UNBIND_DEVICE_ID_STR, String.join(",", batch)).put(UNBIND_SID_STR, "deviceinfo")
                    .put("traceId", traceId);
            Logger.info(TAG, "start to delete binded device");
            sendDeleteDeviceRequest(deleteDeviceUrl, getParams, passportInfo);
            Logger.info(TAG, "succeed to delete binded device");
        }
    }

    /**
     * Lombok's SneakyThrows lets the checked exceptions thrown inside escape without a throws
     * clause, so they reach deleteBindedDevices' caller unchanged.
     */
    @SneakyThrows
    private static void sendDeleteDeviceRequest(String url, RequestParams getParams, SessionInfo passportInfo) {
        if (getParams == null && passportInfo == null) {
            Logger.info(TAG, "invalid params");
            throw new IllegalArgumentException("invalid params");
        }
        RequestParams headers = new RequestParams().put(CUSER_ID, passportInfo.getCUserId()).put(SERVICE_TOKEN, passportInfo.getServiceToken());
        HttpRequest.ResponseMap result = ServiceRequest.executeMap(url, getParams, headers, true, passportInfo.getSecurity());
        if (result == null) {
            throw new InvalidResponseException("null server content");
        }
        Object code = result.get(SUCCESS_CODE_STR);
        Logger.info(TAG, "server response code : " + code);
        if (!successCode.equals(code)) {
            // A missing code becomes -1 in the exception; the text still shows the raw code and
            // description.
            int errorCode = code != null ? ((Integer) code).intValue() : -1;
            Object description = result.get(SUCCESS_DESC_STR);
            StringBuilder sb = new StringBuilder();
            sb.append("request failed, code: ");
            sb.append(code);
            sb.append("; description: ");
            sb.append(description);
            PassThroughErrorInfo errorInfo = new PassThroughErrorInfo(result);
            throw new InvalidResponseException(errorCode, sb.toString(), errorInfo);
        }
        // A success code alone is not enough: the answer must also carry a data map.
        Object data = result.get("data");
        if (!(data instanceof Map)) {
            throw new InvalidResponseException("request failed, invalid data type: " + data);
        }
        // When data has no list the request counts as successful; when it has one, every entry
        // must be a map whose status is OK, ALREADY_DELETED or ALREADY_DELETING, and the first
        // other status throws.
        Object deviceStatus = ((Map) data).get("list");
        if (deviceStatus instanceof List) {
            for (Object aDeviceStatus : (List) deviceStatus) {
                if (!(aDeviceStatus instanceof Map)) {
                    throw new InvalidResponseException("request failed, invalid list data type: " + aDeviceStatus);
                }
                String status = (String) ((Map) aDeviceStatus).get(DEV_ID_STATUS_STR);
                switch (status) {
                    case "ALREADY_DELETED":
                    case "OK":
                    case "ALREADY_DELETING":
                        continue;
                    default:
                        throw new InvalidResponseException("request failed, invalid status: " + status);
                }
            }
        }
    }

    /**
     * Reads the ad switch and returns the server's code, description and status; unlike
     * setAdSwitchStatus, no pass-through error info is attached.
     */
    public static PassThroughResult getAdSwitchStatus(
            SessionInfo passportInfo) throws AccessDeniedException, AuthFailedException,
            ServerException, InvalidResponseException, IOException {
        if (passportInfo == null) {
            throw new IllegalArgumentException("passport info should not be null");
        }
        final RequestParams cookies = buildUserCookie(passportInfo);
        String url = getAdSwitchStatusUrl;


        final RequestParams headers = buildServiceTokenCookie(passportInfo);
        addDeviceCookies(headers);

        // Uses executeBodyAlt where the setter uses executeBody, with the same argument layout.
        HttpRequest.ResponseBody responseBody = ServiceRequest.executeBodyAlt(url, cookies, headers, true, passportInfo.getSecurity());

        if (responseBody == null) {
            throw new InvalidResponseException("result content is null");
        }
        String result = AccountApi.getResponseContent(responseBody);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt(SUCCESS_CODE_STR);
            String desc = jsonObject.getString(SUCCESS_DESC_STR);
            // A body without a "status" string fails with JSONException and so becomes
            // InvalidResponseException.
            String status = jsonObject.getString("status");
            PassThroughResult response = new PassThroughResult();
            response.code = code;
            response.description = desc;
            response.status = status;
            return response;
        } catch (JSONException e) {
            throw new InvalidResponseException("result is not json");
        }
    }

    /**
     * Fetches one page of logged-in devices, appends each parsed device to the caller's
     * deviceList, and returns paging data; returns null when the response, its data map or its
     * records list is missing.
     */
    public static DeviceListPage getLiveDeviceList(PassportInfo passportInfo, int pageNum, List deviceList, String deviceId) throws AccessDeniedException, AuthFailedException, ServerException, InvalidResponseException, IOException {
        if (passportInfo == null) {
            throw new IllegalArgumentException("null passportInfo");
        }
        HttpRequest.ResponseMap contentMap = AccountApi.getDeviceList(passportInfo, pageNum);
        if (contentMap == null) {
            return null;
        }
        Object dataBean = contentMap.get("data");
        if (dataBean instanceof Map) {
            Map dataMap = (Map) dataBean;
            Object deviceListBean = dataMap.get("records");
            // The records must arrive as an ArrayList; any other shape ends in the final return
            // null without touching deviceList.
            if (deviceListBean instanceof ArrayList<?>) {
                ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) deviceListBean;
                // Stays null when this device has no id, so no entry is flagged as the current
                // device.
                String curDeviceId = null;
                try {
                    curDeviceId = getDeviceId();
                } catch (DeviceIdException e) {
                    Logger.error(TAG, "getLiveDeviceList", e);
                }
                DeviceListPage.Builder builder = new DeviceListPage.Builder();
                int index = 0;
                for (HashMap<String, String> result : list) {
                    DeviceInfo info = parseDeviceInfo(result, curDeviceId);
                    deviceList.add(info);
                    // When a device matches the wanted deviceId its absolute position across pages
                    // is stored: on page 3 with pageSize 20, the fifth record (index 4) gives 4 +
                    // (3 - 1) * 20 = 44.
                    if (!TextUtils.isEmpty(deviceId) && TextUtils.equals(deviceId, info.deviceId)) {
                        Object pageObject = dataMap.get("pageSize");
                        if (pageObject instanceof Integer) {
                            builder.setTargetIndex(index + (pageNum - 1) * (Integer) pageObject);
                        }
                    }
                    index++;
                }
                // hasNext is set only when the server sends a Boolean; otherwise the builder's
                // default is kept.
                Object hasNext = dataMap.get("hasNext");
                if (hasNext instanceof Boolean) {
                    builder.setHasNext((Boolean) hasNext);
                }
                return builder.build();
            }
        }
        return null;
    }

    /**
     * Fetches one device's details and flags it as current by comparing with this device's id;
     * returns null, with no request, for a null session.
     */
    public static DeviceInfo getDeviceInfo(PassportInfo passportInfo, String deviceId)
            throws AccessDeniedException, AuthFailedException, ServerException, InvalidResponseException, IOException {
        if (passportInfo == null) {
            Logger.info(TAG, "try getDevice with null passportInfo");
            return null;
        }
        HashMap map = AccountApi.getDeviceInfo(passportInfo, deviceId);

        String currentDeviceId = null;
        try {
            currentDeviceId = getDeviceId();
        } catch (DeviceIdException e) {
            Logger.error(TAG, "getDevice", e);
        }
        return parseDeviceInfo(map, currentDeviceId);
    }

    /**
     * Reads the card data through MiTsmDepend; any failure is logged and gives null, except in
     * debuggable builds where it is rethrown so it shows up during testing.
     */
    private static String getCplc(Context context) {
        try {
            return MiTsmDepend.getCplcData(context);
        } catch (Exception e) {
            Logger.error(TAG, "getCPLC got exception", e);
            if (BuildInfo.isDebuggableBuild) {
                Logger.error(TAG, "getCPLC dependency got exception, throw it debug mode", e);
                throw e;
            }
            return null;
        }
    }

    private static final String SERVICE_TOKEN = "serviceToken";
    /**
     * Headers used by most session calls: the service token and cUserId. A null session throws
     * instead of producing an empty map.
     */
    public static RequestParams buildServiceTokenCookie (SessionInfo passportInfo) {
        if (passportInfo == null) {
            throw new IllegalArgumentException("passportInfo is null");
        }
        return new RequestParams().put(SERVICE_TOKEN, passportInfo.getServiceToken()).put(CUSER_ID, passportInfo.getCUserId());
    }

    /**
     * Looks up the bind id and rate limit for the given phone number.
     */
    public static BindIdTask.BindIdData getUserBindIdAndLimit(SessionInfo passportInfo, String phone) throws ServerException, InvalidResponseException, IOException, ServiceException {
        return queryBindIdAndLimit(passportInfo, phone, CloudHelper.bindIdAndLimitUrl);
    }

    /**
     * Sends userId, type "PH" and the external id, and returns the parsed BindIdData; a null
     * response throws IOException.
     */
    private static BindIdTask.BindIdData queryBindIdAndLimit(SessionInfo passportInfo, String externalId, String url) throws ServerException, InvalidResponseException, IOException, ServiceException {
        if (passportInfo == null) {
            throw new IllegalArgumentException("passportInfo is null");
        }
        final RequestParams params = new RequestParams().put(UNBIND_USER_ID_STR, passportInfo.getUserId()).put("type", "PH").put("externalId", externalId);
        RequestParams headers = buildServiceTokenCookie(passportInfo);
        HttpRequest.ResponseMap map = ServiceRequest.executeMapAlt(url, params, headers, true, passportInfo.getSecurity());
        if (map == null) {
            throw new IOException("failed to getUserBindIdAndLimit");
        }

        // Code 0 with a data map returns the data; code 0 without one, and code 70008, both fall
        // through to ServiceException; any other code throws InvalidResponseException.
        int code = (Integer) map.get(SUCCESS_CODE_STR);
        String description = (String) map.get(SUCCESS_DESC_STR);
        PassThroughErrorInfo errorInfo = new PassThroughErrorInfo(map);
        switch (code) {
            case 0:
                Object dataBean = map.get("data");
                if (dataBean instanceof Map) {
                    Map dataMap = (Map) dataBean;
                    try {
                        // Each value is read through its string form, so "3" and 3 both give 3
                        // times; a missing times or ts becomes 0 and a missing userId becomes an
                        // empty string.
                        int times = dataMap.containsKey("times") ? Integer.parseInt(String
                                .valueOf(dataMap.get("times"))) : 0;
                        String userId = dataMap.containsKey("userId") ? dataMap.get("userId")
                                .toString() : "";
                        long ts = dataMap.containsKey("ts") ? Long.parseLong(String
                                .valueOf(dataMap.get("ts"))) : 0;
                        return new BindIdTask.BindIdData(userId, ts, times);
                    } catch (Exception e) {
                        return null;
                    }
                }
                // Leaves the switch so the ServiceException after it is thrown.
                break;
            case 70008:
                break;
            default:
                throw new InvalidResponseException(code, description, errorInfo);
        }
        throw new ServiceException(description);
    }

    /**
     * Tries the logout at most twice; the second attempt runs only when the first throws one of
     * the listed exceptions, and if both fail nothing is reported beyond the log.
     */
    public static void logoutDeviceWithRetry(String passportId, String cUserId, String passToken, String securityKey) {
        final int MAX_TRY = 2;
        // Both space flags are read once before the loop, so each attempt sends the same values.
        boolean isMainSpace = AccountUtils.isOwnerUser();
        boolean isLastSpace = !AccountUtils.hasMultiUserAccount(AccountSdkConfig.getApplication());
        for (int i = 0; i < MAX_TRY; i++) {
            try {
                logoutDevice(passportId, cUserId, passToken, securityKey, isMainSpace, isLastSpace);
                break;
            } catch (AccessDeniedException | AuthFailedException | InvalidResponseException | ServerException | IOException e) {
                Logger.error(TAG, "logout and try again", e);
            }
        }
    }
    /**
     * Posts one logout for the account's device, authenticating with the pass token and cUserId
     * rather than a service token.
     */
    private static void logoutDevice(String passportId, String cUserId, String passToken,
                                     String securityKey, boolean isMainSpace, boolean isLastSpace) throws AccessDeniedException,
            AuthFailedException, ServerException, InvalidResponseException, IOException {
        String url = logoutDeviceUrl;
        final String traceId = UUID.randomUUID().toString().substring(0, 15);
        // isMainSpace and isLastSpace are sent as "true"/"false", and the sid parameter carries
        // the securityKey argument.
        final RequestParams getParams = new RequestParams().put(UNBIND_USER_ID_STR,
                passportId).putEncoded("userSpaceId", UserSpaceIdUtil.getUserSpaceId())
                .put("isMainSpace", String.valueOf(isMainSpace))
                .put("isLastSpace", String.valueOf(isLastSpace))
                .put(UNBIND_SID_STR, securityKey).put("traceId", traceId);
        final RequestParams headers = new RequestParams().put(PASS_TOKEN_STR, passToken).put(CUSER_ID, cUserId);
        try {
            // The uDevId header is added only when it can be computed and is non-empty; a failure
            // is logged and the logout is still sent.
            String uDeviceId = DeviceIdHelper.getUDevId(AccountSdkConfig.getApplication(), passportId);
            if (!TextUtils.isEmpty(uDeviceId)) {
                headers.put("uDevId", uDeviceId);
            }
        } catch (DeviceIdUtils.DeviceIdException e) {
            Logger.error(TAG, "get uDevId failed when logout device", e);
        }
        Logger.info(TAG, "logoutDevice traceId: " + traceId);
        HttpRequest.ResponseBody body = HttpClient.post(url, getParams, headers, true);
        if (body == null) {
            throw new InvalidResponseException("response content is null");
        }
        String text = AccountApi.getResponseContent(body);
        // The code is only logged, so a non-zero code does not fail the call; only a missing body
        // or non-JSON text throws.
        try {
            JSONObject json = new JSONObject(text);
            int code = json.getInt(SUCCESS_CODE_STR);
            String desc = json.getString(SUCCESS_DESC_STR);
            Logger.info(TAG, "logoutDevice code: " + code + ", desc: " + desc);
        } catch (JSONException e) {
            throw new InvalidResponseException("no json object: " + text);
        }
    }

    /**
     * Changes or sets the account's safe phone; returns quietly when the session is null, returns
     * on code 0 and throws for every other outcome.
     */
    public static void modifySafePhone(SessionInfo passportInfo, String safePhone,
                                       String ticket, MiuiActivatorInfo miuiActivatorInfo, boolean phoneChanged,
                                       String aceSt, String sid) throws ServerException,
            InvalidResponseException, IOException, UserRestrictedException, ServiceException,
            UnverifiedPhoneException, VerificationException{
        if (passportInfo == null) {
            Logger.info(TAG, "passport info should be not null");
            return;
        }
        String url = modifySafePhoneUrl;
        String transId = UUID.randomUUID().toString().substring(0, 15);
        // "replace" carries phoneChanged as "true"/"false"; ticket and sid are added encoded.
        final RequestParams getParams = new RequestParams().put(UNBIND_USER_ID_STR,
                passportInfo.getUserId()).put("phone", safePhone).putEncoded("ticket", ticket)
                .putEncoded(UNBIND_SID_STR, sid).put("replace", String.valueOf(phoneChanged)).put(archSTStr, aceSt).put("transId", transId);
        // The SIM activation fields are sent only when activator info is given; the nonce is taken
        // from vKey2Nonce.
        if (miuiActivatorInfo != null) {
            getParams.putEncoded("simId", miuiActivatorInfo.simId)
                    .putEncoded("vKey2", miuiActivatorInfo.vKey2).putEncoded("nonce", miuiActivatorInfo.vKey2Nonce);
        }
        final RequestParams headers = buildServiceTokenCookie(passportInfo);

        HttpRequest.ResponseMap result = ServiceRequest.executeMap(url, getParams, headers, true, passportInfo.getSecurity());
        if (result == null) {
            throw new InvalidResponseException("failed to modifySafePhone");
        }
        Object code = result.get(SUCCESS_CODE_STR);
        Object desc = result.get(SUCCESS_DESC_STR);
        String errorMsg = "code: "+code+"; description: " + desc;
        PassThroughErrorInfo errorInfo = new PassThroughErrorInfo(result);
        Logger.info(TAG, "modifySafePhone: "+errorMsg);
        // Code 70014 throws UnverifiedPhoneException, 20023 UserRestrictedException, 70008
        // ServiceException and 70012 VerificationException; other codes, and a code that is not an
        // Integer, end in InvalidResponseException with the error info.
        if (code instanceof Integer) {
            switch ((int) code) {
                case 0:// succeed!
                    return;
                case 70014:
                    throw new UnverifiedPhoneException(errorMsg);
                case 20023:
                    throw new UserRestrictedException();
                case 70008:
                    throw new ServiceException(errorMsg);
                case 70012:
                    throw new VerificationException(null);
                default:
                    break;
            }
        }
        throw new InvalidResponseException(errorMsg, errorInfo);
    }

    /**
     * Fetches a verify code from decryptUrl with the stored account's pass token; returns null
     * when no account exists, on an error code or when anything fails, since errors are logged and
     * not thrown.
     */
    public static String fetchDecryptedVcode(Context context, String decryptUrl) {
        AccountManagerHelper accountManagerHelper = AccountManagerHelper
                .getInstance(context);
        Account account = accountManagerHelper.getAccount();
        if (account == null) {
            // no account
            Logger.info(TAG, "warning: no account while try to parse push message");
            return null;
        }

        Logger.info(TAG, "post to decryptUrl url:" + decryptUrl);
        try {
            RequestParams getParams = new RequestParams();

            String passToken = accountManagerHelper.getPassToken(account);
            RequestParams headers = new RequestParams().put(PASS_TOKEN_STR, passToken);
            addDeviceCookies(headers);

            // A GET with no query parameters; the pass token, device id and user space id travel
            // as headers.
            HttpRequest.ResponseBody body = HttpRequest.getBody(decryptUrl, getParams, headers, true);

            String jsonContent = null;

            if (body != null) {
                jsonContent = AccountApi.getResponseContent(body);
                try {
                    JSONObject json = new JSONObject(jsonContent);
                    int code = json.getInt(SUCCESS_CODE_STR);
                    String desc = json.optString("description");
                    JSONObject data = json.optJSONObject("data");
                    if (code == 0 && data != null) {
                        // optString gives an empty string when "vcode" is absent, so this can
                        // return "" rather than null; callers need to check for both.
                        String vcode = data.optString("vcode");
                        if (TextUtils.isEmpty(vcode)) {
                            Logger.info(TAG, "vcode is empty!");
                        }
                        return vcode;
                    } else {
                        Logger.info(TAG, "error: response code=" + code + ", desc=" + desc);
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "json parse error: ", e);

                }
            }
        } catch (AccessDeniedException | AuthFailedException | IOException e) {
            Logger.error(TAG, "get request to decryptUrl url error: ", e);
        }
        return null;
    }

    /**
     * Fetches the nickname and avatar of a social account for QQ or Facebook; any other platform
     * gets null without a request.
     */
    public static SnsUserInfo getSnsUserInfo(SNSPlatform mSNSPlatform, String accessToken) throws AccessDeniedException, AuthFailedException, IOException, SnsAuthException, ProtocolException {
        SnsUserInfo snsUserInfo = null;
        if (mSNSPlatform.equals(SNSPlatform.QQ)) {
            snsUserInfo = getQqUserInfo(accessToken);
        } else if (mSNSPlatform.equals(SNSPlatform.FACEBOOK)) {
            snsUserInfo = getFacebookUserInfo(accessToken);
        }
        return snsUserInfo;
    }

    /**
     *  get user nick Name and icon
     */
    private static SnsUserInfo getFacebookUserInfo(final String accessToken) throws AccessDeniedException, AuthFailedException, IOException, SnsAuthException, ProtocolException {
        // Two calls to the Facebook Graph API: the first resolves the token's user id, the second
        // reads id, name and picture for that id with the same token.
        SnsUserInfo info = null;
        RequestParams params = new RequestParams();
        if (accessToken != null) {
            params.put("access_token", accessToken);
        } else {
            throw new SnsAuthException("getBindedFBUserInfo: accessToken is null");
        }

        HttpRequest.ResponseMap result = HttpRequest.getMap("https://graph.facebook.com/me", params, null, true);
        if (result == null) {
            throw new IOException("failed to get response to get uid");
        }
        Object uid = result.get("id");
        if (uid != null) {
            // uid = uid, name, icon(url)
            final String requestfmt = "https://graph.facebook.com/%s?" + "fields=id," + "name,picture";
            // The uid fills the placeholder, so the request path is the uid followed by a query
            // for the fields id, name and picture.
            String request = String.format(requestfmt, uid.toString());
            HttpRequest.ResponseMap rspUserInfo = HttpRequest.getMap(request, params, null, true);
            if (rspUserInfo == null) {
                throw new IOException("failed to get response to get user information");
            }
            Object name = rspUserInfo.get("name");
            String urlStr;
            Object icon = rspUserInfo.get("picture");
            Object pictureData;
            Object rspU;
            // Succeeds only when name exists and picture.data.url is a String; any break in that
            // chain throws SnsAuthException.
            if ((name != null) && (icon != null) && (icon instanceof Map)
                    && ((pictureData = ((Map) icon).get("data")) != null)
                    && (pictureData instanceof Map)
                    && ((rspU = ((Map) pictureData).get("url")) != null)
                    && (rspU instanceof String)) {
                urlStr = (String) rspU;
                info = new SnsUserInfo(
                        uid.toString(),
                        name.toString(), urlStr);
            } else {
                throw new SnsAuthException("getBindedFBUserInfo");
            }
        } else {
            // With no id, an error map whose error_subcode is 467 becomes ProtocolException,
            // another integer subcode becomes SnsAuthException with the code in its message, and
            // anything else becomes a plain SnsAuthException.
            Object errorCode = result.get("error");
            if (errorCode != null && errorCode instanceof Map) {
                errorCode = ((Map) errorCode).get("error_subcode");
                if(errorCode != null && errorCode instanceof Integer){
                    if( ((Integer)errorCode).intValue() == 467){
                        throw new ProtocolException("FB accessToken expired");
                    } else {
                        throw new SnsAuthException("getBindedFBUserInfo Code: " + errorCode.toString());
                    }
                }
            }
            throw new SnsAuthException("getBindedFBUserInfo");
        }
        return info;
    }

    /**
     *  get user nick Name and icon
     */
    private static SnsUserInfo getQqUserInfo(final String accessToken) throws AccessDeniedException, AuthFailedException, IOException, SnsAuthException, ProtocolException {
        // Two calls to QQ's graph endpoints: the first resolves openid and client_id from the
        // token, the second reads the nickname and avatar.
        String nickName = null;
        String urlStr = null;
        RequestParams params = new RequestParams();
        if (accessToken != null) {
            params.put("access_token", accessToken);
        } else {
            throw new SnsAuthException("getBindedQQUserInfo: accessToken is null");
        }

        HttpRequest.ResponseBody responBodyContent = HttpRequest.getBody("https://graph.qq.com/oauth2.0/me", params, null, true);
        if (responBodyContent == null) {
            throw new IOException("failed to get response to get uid");
        }
        String response = responBodyContent.getText();
        // The first answer may be wrapped in a "callback(" prefix, which is dropped so the JSON
        // object starts the string.
        if (response.startsWith("callback(")) {
            response = response.substring("callback(".length());
        }
        try {
            JSONObject jsonResult = new JSONObject(response);
            final String uid = jsonResult.optString("openid");
            final String appId = jsonResult.optString("client_id");
            // Both openid and client_id are needed; without them the QQ error code decides the
            // type: 100014, 100015 and 100016 throw ProtocolException, all others
            // SnsAuthException.
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(appId)) {
                int code = jsonResult.optInt("error");
                String errorDescription = jsonResult.optString("error_description");
                Logger.info(TAG, "code : " + code + "errorDescription : " + errorDescription);
                switch (code) {
                    case 100014:
                    case 100015:
                    case 100016:
                        throw new ProtocolException(errorDescription);
                    default:
                        throw new SnsAuthException(errorDescription);
                }
            }

            // The same params object is reused, so the second request carries access_token
            // together with the consumer key and openid.
            params.put("oauth_consumer_key", appId);
            params.put("openid", uid);
            HttpRequest.ResponseMap rspUserInfo = HttpRequest.getMap("https://graph.qq.com/user/get_user_info", params, null, true);
            if (rspUserInfo == null) {
                throw new IOException("failed to get response to get user Information");
            }
            Object name = rspUserInfo.get("nickname");
            Object rspU = rspUserInfo.get("figureurl_qq_1");
            // Both fields must be present; otherwise, as after a JSON parse error, control reaches
            // the SnsAuthException at the end.
            if ((name != null) && (rspU != null)) {
                nickName = name.toString();
                urlStr = rspU.toString();
                return new SnsUserInfo(uid, nickName, urlStr);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "getBindedQQUserInfo", e);
        }
        throw new SnsAuthException("getBindedQQUserInfo");
    }

    /**
     * Base of the device-lock endpoints; each call appends its own path, such as "/list" or
     * "/switch".
     */
    private static final String deviceLockUrl = userApiHost + "/user/deviceLock";

    /** The device id for a request; a device without one is an IllegalDeviceException. */
    public static String safeGetHashedDeviceId() throws IllegalDeviceException {
        try {
            return getDeviceId();
        } catch (DeviceIdException e) {
            throw new IllegalDeviceException(e.getMessage());
        }
    }

    /**
     * Sends one signed device-lock request for {@code passportInfo} from the device
     * {@code hashedDeviceId} (none for a call that does not act from this device) and returns the
     * answer's "data" (null when absent); a non-zero code is mapped to its exception.
     */
    private static Map deviceLockRequest(PassportInfo passportInfo, String path, String hashedDeviceId,
            Map<String, String> params) throws IllegalDeviceException, IOException, AccessDeniedException,
            AuthenticationFailureException, CipherException, InvalidResponseException, InvalidVerifyCodeException,
            SendVerifyCodeExceedLimitException, com.xiaomi.accountsdk.account.exception.UserRestrictedException {
        // The caller's map is filled in place with userId and, when given, devId before being
        // posted.
        params.put("userId", passportInfo.getUserId());
        if (hashedDeviceId != null) {
            params.put("devId", hashedDeviceId);
        }
        Map<String, String> cookies = new HashMap<>();
        cookies.put(CUSER_ID, passportInfo.getCUserId());
        cookies.put(SERVICE_TOKEN, passportInfo.getServiceToken());
        SimpleRequest.MapContent result = SecureRequest.postAsMap(deviceLockUrl + path, params, cookies, true,
                passportInfo.getSecurity());
        // A null result or a non-Integer code throws InvalidResponseException before any code is
        // examined.
        Object code = result == null ? null : result.getFromBody(SUCCESS_CODE_STR);
        if (!(code instanceof Integer)) {
            throw new InvalidResponseException("invalid device lock response: " + result);
        }
        String desc = String.valueOf(result.getFromBody(SUCCESS_DESC_STR));
        // Code 0 returns the data map, or null when data is not a map; 70012 throws
        // InvalidVerifyCodeException, 70022 SendVerifyCodeExceedLimitException and 20023
        // UserRestrictedException; other codes throw InvalidResponseException with the code.
        switch ((Integer) code) {
            case 0:
                Object data = result.getFromBody("data");
                return data instanceof Map ? (Map) data : null;
            case 70012:
                throw new InvalidVerifyCodeException(desc);
            case 70022:
                throw new SendVerifyCodeExceedLimitException(desc);
            case 20023:
                throw new com.xiaomi.accountsdk.account.exception.UserRestrictedException(desc);
            default:
                throw new InvalidResponseException((Integer) code, desc);
        }
    }

    /** The devices, apps and browsers trusted by the login guard, grouped by their type. */
    public static Map<LockedDeviceInfo.LockedDeviceType, ArrayList<LockedDeviceInfo>> getLockDevices(
            PassportInfo passportInfo, String hashedDeviceId) throws IllegalDeviceException, IOException,
            AccessDeniedException, AuthenticationFailureException, CipherException, InvalidResponseException {
        // The verify-code and restriction exceptions cannot be declared by this method, so they
        // are rewrapped as InvalidResponseException with the cause kept.
        Map data;
        try {
            data = deviceLockRequest(passportInfo, "/list", hashedDeviceId, new HashMap<>());
        } catch (InvalidVerifyCodeException | SendVerifyCodeExceedLimitException
                | com.xiaomi.accountsdk.account.exception.UserRestrictedException e) {
            throw new InvalidResponseException(e.getMessage(), e);
        }
        Map<LockedDeviceInfo.LockedDeviceType, ArrayList<LockedDeviceInfo>> devices = new HashMap<>();
        // A missing data map or list gives an empty map rather than null.
        Object list = data == null ? null : data.get("list");
        if (!(list instanceof List)) {
            return devices;
        }
        for (Object item : (List) list) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map device = (Map) item;
            // Entries that are not maps, or whose type string is not a known LockedDeviceType, are
            // skipped.
            LockedDeviceInfo.LockedDeviceType type =
                    LockedDeviceInfo.LockedDeviceType.fromStringValue((String) device.get("type"));
            if (type == null) {
                continue;
            }
            String deviceId = (String) device.get("deviceId");
            LockedDeviceInfo info = new LockedDeviceInfo.Builder((String) device.get("name"), type)
                    .setModelName((String) device.get("modelName"))
                    .setCreateDate((String) device.get("createDate"))
                    .setDeviceId(deviceId)
                    .setIsCurrentDevice(hashedDeviceId.equals(deviceId))
                    .setUserSpaceId((String) device.get("userSpaceId"))
                    .build();
            // Creates each type's list on first use, so only types that occur are keys in the
            // result.
            ArrayList<LockedDeviceInfo> ofType = devices.get(type);
            if (ofType == null) {
                ofType = new ArrayList<>();
                devices.put(type, ofType);
            }
            ofType.add(info);
        }
        return devices;
    }

    /** Removes a trusted device; the ticket is the code sent to the phone, and trust keeps this device trusted. */
    public static void deleteLockDevice(PassportInfo passportInfo, LockedDeviceInfo deviceInfo, String hashedDeviceId,
            String ticket, boolean trust) throws IllegalDeviceException, IOException, AccessDeniedException,
            AuthenticationFailureException, CipherException, InvalidResponseException, InvalidVerifyCodeException {
        // The target's id and its type name in lower case are sent, plus the ticket fields from
        // putTicket.
        Map<String, String> params = new HashMap<>();
        params.put("targetDevId", deviceInfo.deviceId());
        // Locale.ROOT keeps the lower-casing independent of the device language, so the value does
        // not change with the locale.
        params.put("type", deviceInfo.type().name().toLowerCase(java.util.Locale.ROOT));
        putTicket(params, ticket, trust);
        // InvalidVerifyCodeException is declared and passes through; the other two are rewrapped.
        try {
            deviceLockRequest(passportInfo, "/delete", hashedDeviceId, params);
        } catch (SendVerifyCodeExceedLimitException | com.xiaomi.accountsdk.account.exception.UserRestrictedException e) {
            throw new InvalidResponseException(e.getMessage(), e);
        }
    }

    /**
     * Adds the ticket only when one is given, while "trust" and this device's model name are
     * always sent.
     */
    private static void putTicket(Map<String, String> params, String ticket, boolean trust) {
        if (ticket != null) {
            params.put("ticket", ticket);
        }
        params.put("trust", String.valueOf(trust));
        params.put("deviceName", Build.MODEL);
    }

    /**
     * Returns true only when the status answer carries locked as Boolean true; a missing data map
     * or value counts as unlocked.
     */
    public static boolean queryIsDeviceLocked(PassportInfo passportInfo, String hashedDeviceId)
            throws IllegalDeviceException, IOException, AccessDeniedException, AuthenticationFailureException,
            CipherException, InvalidResponseException {
        Map data;
        try {
            data = deviceLockRequest(passportInfo, "/status", hashedDeviceId, new HashMap<>());
        } catch (InvalidVerifyCodeException | SendVerifyCodeExceedLimitException
                | com.xiaomi.accountsdk.account.exception.UserRestrictedException e) {
            throw new InvalidResponseException(e.getMessage(), e);
        }
        return data != null && Boolean.TRUE.equals(data.get("locked"));
    }

    /** Turns the login guard on or off; without a ticket only a trusted device may do so. */
    public static void setDeviceLockSwitchFlag(PassportInfo passportInfo, String hashedDeviceId, boolean isLock,
            String ticket, boolean trust) throws IllegalDeviceException, IOException, AccessDeniedException,
            AuthenticationFailureException, CipherException, InvalidResponseException, InvalidVerifyCodeException,
            com.xiaomi.accountsdk.account.exception.UserRestrictedException {
        // "lock" carries isLock as "true"/"false", plus the ticket fields.
        Map<String, String> params = new HashMap<>();
        params.put("lock", String.valueOf(isLock));
        putTicket(params, ticket, trust);
        // Only the send-limit exception is rewrapped; invalid codes and user restriction reach the
        // caller as declared.
        try {
            deviceLockRequest(passportInfo, "/switch", hashedDeviceId, params);
        } catch (SendVerifyCodeExceedLimitException e) {
            throw new InvalidResponseException(e.getMessage(), e);
        }
    }

    /** Sends the login guard's verify code to {@code phone}, one of the account's phones. */
    public static void sendDeviceLockTicket(PassportInfo passportInfo, String phone, String hashedDeviceId)
            throws IllegalDeviceException, IOException, AccessDeniedException, AuthenticationFailureException,
            CipherException, InvalidResponseException, SendVerifyCodeExceedLimitException {
        // Only the send-limit exception is declared for this call; the other mapped exceptions are
        // rewrapped.
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        try {
            deviceLockRequest(passportInfo, "/sendTicket", hashedDeviceId, params);
        } catch (InvalidVerifyCodeException | com.xiaomi.accountsdk.account.exception.UserRestrictedException e) {
            throw new InvalidResponseException(e.getMessage(), e);
        }
    }

    /** Drops {@code deviceId} from the trusted devices; no verify code is asked for this. */
    public static void removeFromTrustedDevice(PassportInfo passportInfo, String deviceId) throws IOException,
            AccessDeniedException, AuthenticationFailureException, CipherException, InvalidResponseException {
        Map<String, String> params = new HashMap<>();
        params.put("targetDevId", deviceId);
        try {
            // Passing null leaves devId out of the request, so only targetDevId names a device.
            deviceLockRequest(passportInfo, "/untrust", null, params);
        } catch (IllegalDeviceException | InvalidVerifyCodeException | SendVerifyCodeExceedLimitException
                | com.xiaomi.accountsdk.account.exception.UserRestrictedException e) {
            throw new InvalidResponseException(e.getMessage(), e);
        }
    }

    /** Unbinds the signed-in device {@code deviceId} from the account. */
    public static void deleteBindedDevice(PassportInfo passportInfo, String deviceId) throws IOException,
            AccessDeniedException, AuthenticationFailureException, CipherException, InvalidResponseException {
        // Deletes one device with a single SecureRequest post; unlike deleteBindedDevices it does
        // not batch or check per-device status, and any non-zero code throws.
        Map<String, String> params = new HashMap<>();
        params.put(UNBIND_USER_ID_STR, passportInfo.getUserId());
        params.put(UNBIND_DEVICE_ID_STR, deviceId);
        params.put(UNBIND_SID_STR, "deviceinfo");
        Map<String, String> cookies = new HashMap<>();
        cookies.put(CUSER_ID, passportInfo.getCUserId());
        cookies.put(SERVICE_TOKEN, passportInfo.getServiceToken());
        SimpleRequest.MapContent result = SecureRequest.postAsMap(deleteDeviceUrl, params, cookies, true,
                passportInfo.getSecurity());
        Object code = result == null ? null : result.getFromBody(SUCCESS_CODE_STR);
        if (!successCode.equals(code)) {
            throw new InvalidResponseException("delete device failed: " + result);
        }
    }

    /** Deletes this device's binding to the account, as when the find-device app removes the account. */
    public static void deleteDeviceSpace(PassportInfo passportInfo) throws IllegalDeviceException, IOException,
            AccessDeniedException, AuthenticationFailureException, CipherException, InvalidResponseException {
        // The id comes from safeGetHashedDeviceId, so a device without an id throws
        // IllegalDeviceException before any request.
        deleteBindedDevice(passportInfo, safeGetHashedDeviceId());
    }

    /**
     * Fails with DeviceIdException when the id is null or empty, so callers never receive an empty
     * id.
     */
    public static String getDeviceId() throws DeviceIdException {
        String deviceId = AccountDeviceIdManager.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            throw new DeviceIdException("null device id");
        }
        return deviceId;
    }

    /**
     * Lists the social accounts bound to the user; returns null for a null session, a non-zero
     * code or missing data, and an empty list when the list has no entries.
     */
    public static ArrayList getBindInfo(SessionInfo passportInfo)
            throws ServerException,
            InvalidResponseException, IOException, AccessDeniedException, AuthFailedException {
        if (passportInfo == null) {
            return null;
        }
        ArrayList ret = null;
        final RequestParams getParams = new RequestParams().put("userId", passportInfo.getUserId());
        RequestParams headers = new RequestParams().put(CUSER_ID, passportInfo.getCUserId()).put(SERVICE_TOKEN, passportInfo.getServiceToken());

        HttpRequest.ResponseMap result = ServiceRequest.executeMapAlt(snsBindInfoUrl, getParams, headers, true, passportInfo.getSecurity());
        if (result == null) {
            throw new IOException("failed to get response to getBindInfo");
        }
        Object code = result.get(SUCCESS_CODE_STR);
        if (successCode.equals(code)) {
            Object data = result.get("data");
            if (data instanceof Map) {
                Object list = ((Map) data).get("list");
                if (list instanceof List) {
                    ret = new ArrayList<>();
                    // Entries that are not maps are skipped; each map is converted by
                    // SnsHelper.SnsListUtils.fromMap.
                    for (Object aList : (List) list) {
                        if (!(aList instanceof  Map)) {
                            continue;
                        }

                        ret.add(SnsHelper.SnsListUtils.fromMap((Map) aList));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Posts a true/false confirmation with the pass token and device headers; the answer is only
     * logged and failures are logged, not thrown.
     */
    public static void sendConfirmResult(String url, String passToken, boolean result) {
        try {
            RequestParams getParams = new RequestParams();
            getParams.put("result", result ? "true" : "false");

            final RequestParams headers = new RequestParams().put(PASS_TOKEN_STR, passToken);
            addDeviceCookies(headers);

            HttpRequest.ResponseBody content = HttpRequest.postBody(url, getParams, headers, true);
            if (content != null) {
                Logger.info(TAG, "confirm resp: " + content.getText());
            }
        } catch (IOException | AccessDeniedException | AuthFailedException e) {
            Logger.error(TAG, "post to confirm url error: ", e);
        }
    }

    /**
     * Sends a verify code to the new safe phone; returns quietly for a null session and on code 0,
     * and throws for every other code.
     */
    public static void sendSafePhoneTicket(SessionInfo passportInfo,
                                           String safePhone, String vToken, String jumpId, String tokenKey, String sid)
            throws ServerException,
            InvalidResponseException, IOException, ServiceException, CaptchaException, VerifyException {
        if (passportInfo == null) {
            Logger.info(TAG, "passport info should be not null");
            return;
        }
        String url = sendModifySafePhoneTicketUrl;

        final String transId = UUID.randomUUID().toString().substring(0, 15);
        final RequestParams getParams = new RequestParams().put(UNBIND_USER_ID_STR, passportInfo.getUserId())
                .put("phone", safePhone).putEncoded(UNBIND_SID_STR, sid).putEncoded("icode", jumpId)
                .put("transId", transId);
        // The locale parameters are added to the query along with the user fields.
        getParams.putAll(LocaleUtils.getLocaleParams());

        RequestParams cookies = buildServiceTokenCookie(passportInfo);
        // tokenKey rides as the encoded "ick" cookie next to the service token, while vToken goes
        // as a separate header through executeWithCookie.
        cookies.putEncoded("ick", tokenKey);
        RequestParams headers = new RequestParams();
        headers.put("vToken", vToken);

        HttpRequest.ResponseMap result = ServiceRequest.executeWithCookie(url, getParams, cookies, true, passportInfo.getSecurity(), null, headers);
        if (result == null) {
            throw new InvalidResponseException("failed to send ticket");
        }
        int code = ((Integer) result.get(SUCCESS_CODE_STR));
        String desc = ((String) result.get(SUCCESS_DESC_STR));
        String errorMsg = "code: " + code + "; description: " + desc;
        PassThroughErrorInfo errorInfo = new PassThroughErrorInfo(result);
        Logger.info(TAG, "send modify ticket: " + errorMsg);
        // 70008 throws ServiceException, 20031 and 87001 throw CaptchaException, 70022 throws
        // VerifyException, and other codes throw InvalidResponseException; 20031 and 70022 also
        // record a stat event.
        switch (code) {
            case 0:
                return;
            case 70008:
                throw new ServiceException(errorMsg);
            case 20031:
                EventStatHelper.recordEventWithParam(923578010, String.valueOf(code));

                // need captcha verify
                String captchaKey = (String) result.get("info");
                // The captcha URL is the account URL base followed by the response's "info" value;
                // "type" is passed along unchanged.
                String captURL = AccountConstants.ACCOUNT_URL_BASE + captchaKey;
                throw new CaptchaException(code, desc, captURL, (String) result.get("type"));
            case 87001:
                throw new CaptchaException(code, desc, AccountConstants.ACCOUNT_URL_BASE + (String) result.get("info"),
                        (String) result.get("type"));
            case 70022:
                EventStatHelper.recordEventWithParam(923578001, String.valueOf(code));
                throw new VerifyException(errorMsg);
            default:
                throw new InvalidResponseException(code, desc, errorInfo);
        }
    }

    /**
     * Fetches payment card data for the account; returns null without a request when the card data
     * from getCplc is empty or unavailable.
     */
    public static final PayInfo getPayInfo(SessionInfo passportInfo, String sid, Context context)
            throws ServerException, InvalidResponseException, IOException, AccessDeniedException, AuthFailedException {
        String cplc = getCplc(context);
        if (TextUtils.isEmpty(cplc)) {
            Logger.info(TAG, "cannot get cplc, cplc is empty");
            return null;
        }
        String url = payInfoUrl;
        String transID = UUID.randomUUID().toString().substring(0, 15);
        RequestParams headers = new RequestParams().put(CUSER_ID, passportInfo.getCUserId())
                .put(SERVICE_TOKEN, passportInfo.getServiceToken());

        // The card data is sent as the "cplc" query parameter with the user id, sid and a
        // 15-character transaction id.
        RequestParams getParams = new RequestParams().put("userId", passportInfo.getUserId())
                .put("sid", sid).put("transId", transID)
                .put("cplc", cplc);

        HttpRequest.ResponseBody content = ServiceRequest.executeBodyAlt(url, getParams, headers, true, passportInfo.getSecurity());

        if (content == null) {
            throw new InvalidResponseException("content should not be null");
        }

        // A non-zero code throws with the code and description; a missing identity, cardCount,
        // balance or fBalance raises JSONException and becomes InvalidResponseException.
        try {
            JSONObject json = new JSONObject(content.getText());
            int code = json.getInt(SUCCESS_CODE_STR);
            if (code != 0) {
                throw new InvalidResponseException("code: " + code + "desc: "
                        + json.getString(SUCCESS_DESC_STR));
            }
            JSONObject data = json.getJSONObject("data");
            boolean identity = data.getBoolean("identity");
            int cardCount = data.getInt("cardCount");
            long balance = data.getLong("balance");
            String fBalance = data.getString("fBalance");
            return new PayInfo(identity, cardCount, balance, fBalance);
        } catch (JSONException e) {
            throw new InvalidResponseException("json error: " + content);
        }
    }

    /**
     * Read-only payment summary; the constructor is private, so only CloudHelper creates
     * instances.
     */
    public static class PayInfo {
        public final boolean identity;
        public final int cardCount;
        public final long balance;
        public final String fBalance;

        private PayInfo(boolean identity, int cardCount, long balance, String fBalance) {
            this.identity = identity;
            this.cardCount = cardCount;
            this.balance = balance;
            this.fBalance = fBalance;
        }
    }
}
