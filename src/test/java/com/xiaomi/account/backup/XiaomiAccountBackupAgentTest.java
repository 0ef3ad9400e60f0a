package com.xiaomi.account.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.backup.BackupDataOutput;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import com.xiaomi.account.XiaomiAccountTaskService;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.File;

/** The account backed up on one phone comes back on a phone that has none, and its data is fetched anew. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiAccountBackupAgentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aBackedUpAccountIsRestoredOnAPhoneWithoutOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManagerHelper helper = AccountManagerHelper.get(app);
        helper.saveAccountInfo(new AccountInfo.Builder().userId("1000123").passToken("pass-token-1").pSecurity("p-sec-1")
                .encryptedUserId("enc-1000123").hasPwd(true).build());
        helper.setUserData(helper.getXiaomiAccount(), "acc_user_name", "Alice");

        XiaomiAccountBackupAgent agent = BackupAgentController.of(new XiaomiAccountBackupAgent()).create().get();
        BackupDataOutput data = BackupDataOutputFactory.newInstance();
        agent.onBackup(null, data, state("backup"));

        // A new phone: no account and none of the app's files.
        AccountManager.get(app).removeAccountExplicitly(helper.getXiaomiAccount());
        for (File file : app.getFilesDir().listFiles()) {
            file.delete();
        }
        assertNull(helper.getXiaomiAccount());
        BackupDataInputBuilder restored = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity entity : shadowOf(data).getEntities()) {
            restored.addEntity(entity);
        }
        agent.onRestore(restored.build(), 1, state("restore"));

        Account account = helper.getXiaomiAccount();
        assertNotNull(account);
        assertEquals("1000123", account.name);
        assertEquals("pass-token-1", helper.getPassToken(account));
        assertEquals("enc-1000123", helper.getUserData(account));
        assertEquals("Alice", helper.getUserData(account, "acc_user_name"));
        Intent query = shadowOf(app).getNextStartedService();
        assertEquals(XiaomiAccountTaskService.class.getName(), query.getComponent().getClassName());
        assertEquals("query_user_data", query.getAction());
    }

    private ParcelFileDescriptor state(String name) throws Exception {
        File file = folder.newFile(name);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
