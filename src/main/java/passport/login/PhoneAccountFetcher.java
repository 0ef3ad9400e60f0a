/*
 * Builds the list of phone accounts for the device's SIM slots. It fetches one account
 * certification per slot, asks the account server for the user info behind each certification, and
 * returns the accounts that resolved, in slot order. Each slot also produces one tracking event
 * reporting whether an account was found and how long the certification lookup took.
 */
package passport.login;

import android.content.Context;
import android.os.SystemClock;

import com.xiaomi.account.data.PhoneAccount;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.passport.utils.PhoneUtils;
import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.phone.PhoneInfo;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberManagerFactory;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberSourceFlag;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import common.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import account.cloud.BuildInfo;

import query.UserInfoQuery;

import account.error.ServiceException;
import account.error.RequestFailedException;

import metrics.stats.StatTracker;

import task.AccountInfoTask;

class PhoneAccountFetcher implements AccountInfoTask.AccountInfoSource {
    private final Context context;
    private final String serviceId;

    public PhoneAccountFetcher(Context context, String serviceId) {
        this.context =context;
        this.serviceId = serviceId;
    }

    @Override
    public List<PhoneAccount> run() {
        // International builds request certifications from source flag 1 only; other builds add
        // flag 2.
        AccountPhoneNumberSourceFlag flag;
        if (BuildInfo.isInternationalBuild ) {
            flag = AccountPhoneNumberSourceFlag.getFlag(1);
        } else {
            flag = AccountPhoneNumberSourceFlag.getFlag(1, 2);
        }

        // Only the certification lookup is timed, so every event below reports the same timecost.
        long bTime = SystemClock.elapsedRealtime();
        AccountCertification[] certifitions = AccountPhoneNumberManagerFactory.createProperManager(context)
                .getAccountCertifications(context, serviceId, flag);
        long eTime = SystemClock.elapsedRealtime();
        PhoneAccount[] accounts = new PhoneAccount[certifitions.length];

        // The array index is used as the SIM slot id.
        for (int i = 0; i < certifitions.length; i++) {
            if (certifitions[i] == null ) {
                // A missing certification is reported as a failure only when the slot has a
                // subscription; -1 marks an empty slot, which is skipped without an event.
                if (-1 != PhoneInfo.get(context).getSubIdForSlotId(i)) {
                    StatTracker.getInstance().track("request", "593.0.0.0.34259","result", 0, "timecost", eTime - bTime);
                }
                continue;
            }
            UserInfoQuery request = new UserInfoQuery.Builder()
                    .serviceId(serviceId)
                    .phoneInfo(new ActivatorPhoneInfo.Builder().activatorToken(certifitions[i].activatorToken)
                            .phoneHash(certifitions[i].hashedPhoneNumber).build()).build();
            // Any of the listed request failures is logged and leaves the slot null, and the
            // finally block still reports it, so each certified slot records one event.
            try {
                RegisterUserInfo userInfo = AccountApi.queryUserInfo(request);
                accounts[i] = new PhoneAccount(userInfo, certifitions[i]);
            } catch (AccessDeniedException | AuthFailedException | IOException | InvalidResponseException
                    | RequestFailedException | ServiceException e) {
                Logger.logError( "GetPhoneAccountBgRunnable", e);
            } finally {
                String phone = PhoneNumbers.getLine1Number(context,  certifitions[i].subId);
                // no account was fetched when the request failed
                boolean fetched = accounts[i] != null;
                String accountPhone = fetched ? accounts[i].registerUserInfo.phone : null;
                // extra_bool is true only when the account's phone and the SIM's line-1 number
                // have no conflicting trailing digits, and false whenever no account was fetched.
                StatTracker.getInstance().track("request", "593.0.0.0.34259",
                        "result", fetched ? 1 : 0,
                        "extra_bool", fetched ? PhoneUtils.noConflictingTrailingDigits(phone, accountPhone) : Boolean.FALSE,
                        "extra_string", certifitions[i].source == null ? "" : certifitions[i].source.type,
                        "timecost", eTime - bTime);
            }
        }

        // Null slots are dropped, so the list may be empty and list positions no longer match slot
        // ids.
        List<PhoneAccount> list = new ArrayList<>();
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i] != null) {
                list.add(accounts[i]);
            }
        }
        return list;
    }
}
