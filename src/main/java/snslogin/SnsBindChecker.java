/*
 * Asks the server whether the signed-in account is bound to a given SNS platform. It requires an
 * account, fetches the bind list through CloudHelper and matches entries by the platform's
 * serverId. Network, auth and response failures collapse to false rather than propagating.
 */
package snslogin;

import android.content.Context;

import com.xiaomi.account.sns.lib.SNSPlatform;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import account.cloud.CloudHelper;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import exception.NoAccountException;
import account.error.ServerException;

import java.io.IOException;
import java.util.ArrayList;

import account.sns.SnsHelper;

import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.data.XMPassportInfo;

public abstract class SnsBindChecker {
    public static boolean isBound(final Context context, final SNSPlatform sns) throws NoAccountException {
        // A missing account is the only checked failure that escapes; the caught request errors
        // return false.
        if (AccountManagerHelper.get(context).getAccount() == null) {
            throw new NoAccountException();
        }
        final PassportInfo passportInfo = XMPassportInfo.build(context, "passportapi");
        boolean bound;
        try {
            final ArrayList<SnsHelper.SnsListUtils> bindInfo = CloudHelper.getBindInfo(passportInfo);
            // a platform missing from the bind list counts as false
            bound = false;
            // A null list leaves the result false.
            if (bindInfo != null) {
                // The loop does not stop at a match, so with two entries of the same type the
                // later entry's isBound decides.
                for (SnsHelper.SnsListUtils snsListUtils : bindInfo) {
                    if (sns.serverId == snsListUtils.getSnsType()) {
                        bound = snsListUtils.isBound();
                    }
                }
            }
        } catch (IOException | AccessDeniedException | AuthFailedException | InvalidResponseException | ServerException ex) {
            bound = false;
        }
        return bound;
    }
}
