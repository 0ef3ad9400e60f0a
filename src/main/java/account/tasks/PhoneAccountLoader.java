/*
 * Builds PhoneAccount entries for one user. It asks the phone-number manager for account
 * certifications, then queries user info over AccountApi for each certification. Failed queries
 * are logged and skipped, so the returned list holds only the certifications that resolved, in
 * their original order.
 */
package account.tasks;

import android.content.Context;

import com.xiaomi.account.data.PhoneAccount;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberManagerFactory;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberSourceFlag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import account.cloud.BuildInfo;

import task.AccountInfoTask;

import query.UserInfoQuery;

import common.Logger;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import account.error.RequestFailedException;
import account.error.ServiceException;

class PhoneAccountLoader implements AccountInfoTask.AccountInfoSource {
    public final Context context;
    public final String userId;

    public PhoneAccountLoader(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    @Override
    public List run() {
        AccountPhoneNumberSourceFlag flag;
        // International builds request certifications with flag value 1 only, while other builds
        // combine values 1 and 2.
        if (BuildInfo.isInternationalBuild) {
            flag = AccountPhoneNumberSourceFlag.getFlag(1);
        } else {
            flag = AccountPhoneNumberSourceFlag.getFlag(1, 2);
        }
        AccountCertification[] accountCertifications = AccountPhoneNumberManagerFactory.createProperManager(context)
                .getAccountCertifications(context, userId, flag);
        // Slots line up with certification indexes, and a null certification or a failed query
        // leaves its slot null.
        PhoneAccount[] tempResult = new PhoneAccount[accountCertifications.length];
        for (int i = 0; i < accountCertifications.length; i++) {
            AccountCertification accountCertification = accountCertifications[i];
            if (accountCertification != null) {
                UserInfoQuery request = new UserInfoQuery.Builder().userId(userId)
                        .phoneInfo(new ActivatorPhoneInfo.Builder().activatorToken(accountCertification.activatorToken).phoneHash(accountCertification.hashedPhoneNumber).build()).build();
                try {
                    RegisterUserInfo userInfo = AccountApi.queryUserInfo(request);
                    tempResult[i] = new PhoneAccount(userInfo, accountCertification);
                } catch (AccessDeniedException | AuthFailedException | IOException | InvalidResponseException | RequestFailedException | ServiceException e) {
                    Logger.logThrowable("GetOSLAccountBgRunnable", e);
                }
            }
        }
        // Compacts the slots, dropping nulls and keeping order. For example, with three
        // certifications where the second is null and the third's query throws, the list holds
        // only the first account. No certifications gives an empty list.
        List result = new ArrayList();
        for (PhoneAccount account : tempResult) {
            if (account != null) {
                result.add(account);
            }
        }
        return result;
    }
}
