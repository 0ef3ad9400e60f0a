package com.xiaomi.account.mover;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** C14: the phone-migration app reads the account out of the provider, and can't write one over it. */
@RunWith(RobolectricTestRunner.class)
public class MiMoverProviderTest {
    private static final Uri URI = Uri.parse("content://com.xiaomi.account.mover.MiMoverProvider");

    @Test
    public void queryGivesTheAccountAndInsertKeepsIt() {
        Robolectric.setupContentProvider(MiMoverProvider.class, URI.getAuthority());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Bundle none = resolver.call(URI, "queryInfo", null, null);
        AccountManagerHelper helper = AccountManagerHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.saveAccountInfo(new AccountInfo.Builder().userId("10004").passToken("pass-token").build());
        helper.setUserData(helper.getXiaomiAccount(), "acc_user_name", "Ann");
        Bundle incoming = new Bundle();
        incoming.putString("user_id", "20005");
        incoming.putString("password", "other-token");

        Bundle query = resolver.call(URI, "queryInfo", null, null);
        Bundle insert = resolver.call(URI, "insertInfo", null, incoming);

        assertEquals("400", none.getString("key_state_code"));
        assertEquals("0", query.getString("key_state_code"));
        assertEquals("10004", query.getString("user_id"));
        assertEquals("pass-token", query.getString("password"));
        assertEquals("Ann", query.getBundle("user_data").getString("acc_user_name"));
        assertEquals("403", insert.getString("key_state_code"));
        assertEquals("10004", helper.getXiaomiAccount().name);
    }
}
