package com.xiaomi.account.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.service.DeviceInfoResult;
import com.xiaomi.passport.IPassportCommonService;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** C3: the common service, bound through its binder, gives the device id and reads and writes the account's data. */
@RunWith(RobolectricTestRunner.class)
public class PassportCommonServiceTest {

    @Test
    public void deviceIdSystemDataAndUserDataThroughTheBinder() throws Exception {
        // as the application's start does
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        AccountManagerHelper.getInstance(RuntimeEnvironment.getApplication())
                .saveAccountInfo(new AccountInfo.Builder().userId("10002").passToken("pass-token").build());
        Account account = new Account("10002", "com.xiaomi");
        IPassportCommonService service = IPassportCommonService.Stub.asInterface(
                Robolectric.buildService(PassportCommonService.class).create().get().onBind(new Intent()));

        DeviceInfoResult deviceInfo = service.getDeviceInfo("passport", 1);
        service.setUserData(account, "passport", new String[] {"acc_user_name", ""}, new String[] {"Ann", "x"});

        assertEquals(DeviceInfoResult.ErrorCode.ERROR_NONE, deviceInfo.errorCode);
        assertFalse(TextUtils.isEmpty(deviceInfo.deviceInfo.getString("hashed_device_id")));
        assertEquals(Build.MODEL, service.getSystemAccountData(new String[] {"OSBuildModel", "other"}).getString("OSBuildModel"));
        assertArrayEquals(new String[] {"Ann", null}, service.getUserData(account, "passport", new String[] {"acc_user_name", ""}));
    }

    @Test
    public void anotherAppWithoutAValidSignatureIsRefusedAndWritesNothing() throws Exception {
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        AccountManagerHelper.getInstance(RuntimeEnvironment.getApplication())
                .saveAccountInfo(new AccountInfo.Builder().userId("10002").passToken("pass-token").build());
        Account account = new Account("10002", "com.xiaomi");
        IPassportCommonService service = IPassportCommonService.Stub.asInterface(
                Robolectric.buildService(PassportCommonService.class).create().get().onBind(new Intent()));
        // the app's own package is signed, as on a device
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(20001, "com.example.other");
        ShadowBinder.setCallingUid(20001);

        DeviceInfoResult deviceInfo = service.getDeviceInfo("passport", 1);
        service.setUserData(account, "passport", new String[] {"acc_user_name"}, new String[] {"Mallory"});

        assertEquals(DeviceInfoResult.ErrorCode.ERROR_APP_PERMISSION_FORBIDDEN, deviceInfo.errorCode);
        assertNull(deviceInfo.deviceInfo);
        assertNull(service.getUserData(account, "passport", new String[] {"acc_user_name"}));
        assertNull(AccountManagerHelper.getInstance(RuntimeEnvironment.getApplication()).getUserData(account, "acc_user_name"));
    }
}
