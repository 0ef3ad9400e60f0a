package account.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.data.DeviceInfo;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.data.XMPassportInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import account.passport.PassThroughResult;
import accountserver.AccountServer;
import exception.AuthFailedException;
import model.DeviceListPage;
import removal.AccountRemovalPolicy;

@RunWith(RobolectricTestRunner.class)
public class CloudHelperTest {
    private AccountServer server;
    private Context context;
    private PassportInfo passportInfo;

    @Before
    public void signIn() throws Exception {
        server = TestAccounts.startServer();
        context = RuntimeEnvironment.getApplication();
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        String phone = "+8613800000031";
        String userId = TestAccounts.registerAndSignIn(server, phone);
        passportInfo = XMPassportInfo.build(context, "passportapi");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void deviceListIsParsedAndADeletedDeviceLeavesIt() throws Exception {
        for (String deviceId : new String[] {"dev-a-0001", "dev-b-0002"}) {
            assertTrue(AccountApi.uploadAccountLogin(passportInfo.getUserId(), passportInfo.getServiceToken(), deviceId,
                    null, "passportapi", false, null, 0, true));
        }
        List<DeviceInfo> devices = new ArrayList<>();
        DeviceListPage page = CloudHelper.getLiveDeviceList(passportInfo, 1, devices, "dev-b-0002");
        assertEquals(2, devices.size());
        assertEquals("dev-a-0001", devices.get(0).deviceId);
        assertEquals(1, page.newDevicePosition);
        assertFalse(page.hasNext);

        CloudHelper.deleteBindedDevices(passportInfo, "dev-a-0001");
        devices.clear();
        CloudHelper.getLiveDeviceList(passportInfo, 1, devices, null);
        assertEquals(1, devices.size());
        assertEquals("dev-b-0002", CloudHelper.getDeviceInfo(passportInfo, "dev-b-0002").deviceId);
    }

    @Test
    public void adSwitchIsStoredAndARefusedValueComesBackAsACode() throws Exception {
        assertEquals(0, CloudHelper.setAdSwitchStatus(passportInfo, "OFF").code);
        assertEquals("OFF", CloudHelper.getAdSwitchStatus(passportInfo).status);

        PassThroughResult refused = CloudHelper.setAdSwitchStatus(passportInfo, "MAYBE");
        assertEquals(70001, refused.code);
        assertEquals("OFF", CloudHelper.getAdSwitchStatus(passportInfo).status);
    }

    @Test
    public void aStaleServiceTokenIsAnAuthFailureAndARefreshedOneWorks() throws Exception {
        PassportInfo fresh = passportInfo;
        PassportInfo stale = new PassportInfo(fresh.getUserId(), "passportapi", fresh.getCUserId(), "stale-token",
                fresh.getSecurity()) {
            @Override
            public void refreshAuthToken(Context context) {
            }
        };
        try {
            CloudHelper.getLiveDeviceList(stale, 1, new ArrayList<>(), null);
            fail("a stale token must be refused");
        } catch (AuthFailedException expected) {
            // the callers refresh the token on this and try again
        }
        assertTrue(CloudHelper.getLiveDeviceList(fresh, 1, new ArrayList<>(), null) != null);
    }

    @Test
    public void aTakenOverPassTokenIsTradedOnceForANewOne() throws Exception {
        AccountManagerHelper helper = AccountManagerHelper.getInstance(context);
        String passToken = helper.getPassToken(helper.getXiaomiAccount());
        u6.LoginResult result = AccountApi.refreshPassToken(passportInfo.getUserId(), passToken, "mi_mover_transfer_data");
        assertFalse(passToken.equals(result.tokenInfo.first));
        assertTrue(result.needCta);
        try {
            AccountApi.refreshPassToken(passportInfo.getUserId(), passToken, "mi_mover_transfer_data");
            fail("the old pass token must no longer be taken");
        } catch (AuthFailedException expected) {
            // the mover job records the user id and lets the user sign in again
        }
    }

    @Test
    public void logoutNoticeOnlyWhenFindDeviceIsOnOrNoSafeAddressIsLeft() throws Exception {
        Account account = AccountManagerHelper.getInstance(context).getXiaomiAccount();
        String url = AccountRemovalPolicy.getLogoutNotificationUrl(context, account, true, "passportapi", true, true);
        assertTrue(url, url.contains("reasons=findDevice"));
        assertEquals("", AccountRemovalPolicy.getLogoutNotificationUrl(context, account, false, "passportapi", true, true));
    }
}
