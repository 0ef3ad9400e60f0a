/*
 * Runs on a background thread to fetch the signed-in user's core info, store it locally and bring
 * the ad switch into line with the server. If the fetched info marks ads as disabled, it sends an
 * OFF status to the cloud and turns the local switch off. Otherwise it reads the cloud status and
 * saves it locally. A null core-info result skips all of this.
 */
package account.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import account.error.ServerException;

import common.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import account.cloud.CloudHelper;
import com.xiaomi.account.utils.SysHelper;

import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo;

import account.passport.PassThroughResult;
import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.data.XMPassportInfo;

import store.AdSwitchStore;
import store.UserInfoStore;

public class AdSwitchSyncTask extends AsyncTask<Void, Void, Void> {

    public final Context context;

    public AdSwitchSyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // One passportInfo object serves both branches and is refreshed in place after an auth
        // failure, so the retry sends the new token.
        XMPassportInfo passportInfo = XMPassportInfo.build(context, "passportapi");
        List<XiaomiUserCoreInfo.Flag> filterList = new ArrayList<>();
        filterList.add(XiaomiUserCoreInfo.Flag.BASE_INFO);
        filterList.add(XiaomiUserCoreInfo.Flag.BIND_ADDRESS);
        filterList.add(XiaomiUserCoreInfo.Flag.EXTRA_INFO);
        filterList.add(XiaomiUserCoreInfo.Flag.SETTING_INFO);
        XiaomiUserCoreInfo snsInfo = SysHelper.queryXiaomiUserCoreInfo(context, passportInfo, filterList);
        if (snsInfo != null) {
            UserInfoStore.save(context, snsInfo);
            String TAG = "InitSystemConfigTask";
            if (snsInfo.adDisabled) {
                // There are at most two attempts. Only an auth failure leads to a second try,
                // after the token refresh; success or any other error ends the loop.
                for (int i = 0; i < 2; i++) {
                    try {
                        // 关闭广告
                        CloudHelper.setAdSwitchStatus(passportInfo, "OFF");
                        break;
                    } catch (AuthFailedException e) {
                        passportInfo.refreshAuthToken(context);
                        Logger.warn(TAG, "setAdSwitchStatus AuthenticationFailureException", e);
                    } catch (AccessDeniedException | ServerException | InvalidResponseException | IOException e) {
                        Logger.warn(TAG, "setAdSwitchStatus", e);
                        break;
                    }
                }

                // The local switch is turned off whether or not the cloud call succeeded.
                AdSwitchStore.setEnabled(context, false);
            } else {
                try {
                    PassThroughResult newValue = CloudHelper.getAdSwitchStatus(passportInfo);
                    if (newValue != null) {
                        // Only code 0 counts as success. Other codes are still logged with their
                        // description but leave the stored status unchanged.
                        if (newValue.code == 0) {
                            AdSwitchStore.saveStatus(context, newValue.status);
                        }
                        Logger.info(TAG, "getAdSwitchStatus" + newValue.description);
                    }
                } catch (AccessDeniedException | AuthFailedException | IOException | ServerException | InvalidResponseException e) {
                    Logger.warn(TAG, "queryAndSaveAdSwitchStatus", e);
                }
            }
        } 

        return null;
    }
}
