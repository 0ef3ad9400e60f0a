/*
 * Customizes account settings for when they are opened from another app. On creation it records a
 * statistics event naming the calling package and page, taken from the host activity's launch
 * intent. It also swaps the action bar's title bar for a back button and account title.
 */
package com.xiaomi.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.account.R;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;

import java.util.HashMap;
import java.util.Map;

public class AccountSettingsFromOtherAppFragment extends AccountSettingsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads getActivity().getIntent(), so it relies on the fragment already being attached to
        // its activity, which holds once super.onCreate has run.
        statCallingApp();
    }

    private void statCallingApp() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            String packageName = intent.getStringExtra(
                    "key_package_name");
            // The event is only recorded when a package name is present; the page name may be null
            // and is still put into the map as-is.
            if (!TextUtils.isEmpty(packageName)) {
                String pageName = intent.getStringExtra("key_page_name");
                Map<String, String> params = new HashMap<String, String>();
                params.put("package_name", packageName);
                params.put("page_name", pageName);
                AccountStatInterface.getInstance().statCountEvent("account_settings", "calling_app_of_account", params);
            }
        }
    }

    /*
     * Shows the back button and the account title instead of the title bar.
     */
    @Override
    protected void customActionBar(LayoutInflater inflater) {
        super.customActionBar(inflater);
        // mActionBarView is filled by super.customActionBar, so this call must stay after it; when
        // the parent built no view, nothing is changed.
        if (mActionBarView != null) {
            Button backBtn = (Button) mActionBarView.findViewById(R.id.btn_back);
            TextView accountTitle = (TextView) mActionBarView.findViewById(R.id.account_title);
            TextView titleBar = (TextView)mActionBarView.findViewById(R.id.title_bar);
            backBtn.setVisibility(View.VISIBLE);
            accountTitle.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.GONE);
            backBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Finishing the host activity closes the whole settings screen rather than
                    // just this fragment.
                    getActivity().finish();
                }});
        }
    }

}
