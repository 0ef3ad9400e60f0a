package com.xiaomi.accountsdk.account;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.utils.DeviceIdHelper;

import java.io.IOException;

import account.error.ApiException;
import account.error.AuthException;
import account.error.DeviceIdException;
import account.error.ServerResponseException;
import account.error.UserNotFoundException;
import exception.AuthFailedException;
import request.AccountRequest;
import request.LoginParams;

/**
 * Account-server requests made for another device of the signed-in account.
 */
public final class PassportApi {
    private PassportApi() {
    }

    /**
     * The login info (user id, pass token and its security) that signs a secondary device in to the
     * account of {@code request}: a sign-in with the account's pass token (see
     * {@link DeviceIdHelper#getAccountInfo}). An expired pass token throws {@link AuthException};
     * an answer that is no sign-in throws IOException.
     */
    public static AccountInfo requestLoginInfo(AccountRequest request, LoginParams loginParams)
            throws IOException, AccessDeniedException, AuthFailedException, AuthException {
        try {
            return DeviceIdHelper.getAccountInfo(null, request);
        } catch (ApiException e) {
            throw new AccessDeniedException(e.serverCode, e.desc);
        } catch (InvalidResponseException | UserNotFoundException | ServerResponseException | DeviceIdException e) {
            throw new IOException("no login info for " + loginParams.accountName, e);
        }
    }
}
