package com.xiaomi.account.ui;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xiaomi.account.StringIds;
import com.xiaomi.account.sns.lib.SNSPlatform;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import java.util.ArrayList;
import java.util.List;

import account.sns.SnsHelper;

/**
 * The third-party logins of the account: one row per platform that can be bound, with the bound
 * account's nick name or "not bound". Tapping an unbound platform starts binding it.
 */
public class SnsListActivity extends BaseActivity {
    private static final SNSPlatform[] PLATFORMS = {SNSPlatform.GOOGLE, SNSPlatform.FACEBOOK, SNSPlatform.WEIXIN};
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (boundEntry(PLATFORMS[position]) == null) {
                // SnsAddAccountActivity reads the platform back by its enum name.
                Intent intent = new Intent().setClassName(this, "com.xiaomi.account.ui.SnsAddAccountActivity");
                intent.putExtra("extra_sns_type", PLATFORMS[position].toString());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AccountManagerHelper.get(this).getXiaomiAccount() == null) {
            finish();
            return;
        }
        List<String> rows = new ArrayList<>();
        for (SNSPlatform platform : PLATFORMS) {
            SnsHelper.SnsListUtils entry = boundEntry(platform);
            rows.add(platform.shortName + ": " + (entry == null ? getString(StringIds.notBoundSummary)
                    : String.valueOf(entry.getSnsNickName())));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private SnsHelper.SnsListUtils boundEntry(SNSPlatform platform) {
        AccountManagerHelper helper = AccountManagerHelper.get(this);
        Account account = helper.getXiaomiAccount();
        String list = account == null ? null : helper.getUserData(account, "acc_user_sns_list");
        return SnsHelper.SnsListUtils.findById(SnsHelper.SnsListUtils.parseSnsList(list), platform.serverId);
    }
}
