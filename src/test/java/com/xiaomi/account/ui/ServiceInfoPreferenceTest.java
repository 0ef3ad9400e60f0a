package com.xiaomi.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.preference.PreferenceViewHolder;

import com.xiaomi.account.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The service-card row shows the cloud and family cards with the account's service info and hands a card's tap on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInfoPreferenceTest {
    @Test
    public void theCardsShowTheServiceInfoAndATapReachesTheListener() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ServiceInfoPreference preference = new ServiceInfoPreference(context);
        ServiceInfoPreference.ServiceInfo info = new ServiceInfoPreference.ServiceInfo();
        info.familySummary = "3 members";
        preference.setServiceInfo(info);
        List<ServiceInfoPreference.ServiceInfo> clicked = new ArrayList<>();
        preference.setCardClickListener(new ServiceInfoPreference.CardClickListener() {
            public void onCloudServiceClick(ServiceInfoPreference.ServiceInfo i) {
                clicked.add(i);
            }

            public void onFamilyServiceClick(ServiceInfoPreference.ServiceInfo i) {
            }

            public void onFindDeviceClick(ServiceInfoPreference.ServiceInfo i) {
            }
        });

        View row = LayoutInflater.from(context).inflate(preference.getLayoutResource(), null);
        preference.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(row));

        View family = row.findViewById(R.id.family_service_card);
        assertEquals(context.getString(R.string.family_service), ((TextView) family.findViewById(R.id.small_title)).getText().toString());
        assertEquals("3 members", ((TextView) family.findViewById(R.id.small_summary)).getText().toString());
        // No find-device app on this phone, so its card is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.find_device_service_card).getVisibility());

        row.findViewById(R.id.cloud_service_card).performClick();
        assertEquals(1, clicked.size());
        assertSame(info, clicked.get(0));
    }
}
