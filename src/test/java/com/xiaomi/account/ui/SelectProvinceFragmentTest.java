package com.xiaomi.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

/**
 * The region picker (no screen routes to it in this version): province, city and county come from the
 * server's address list and the deepest level chosen is the result; a city without counties ends at the city.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectProvinceFragmentTest {
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = TestAccounts.startServer();
        JSONArray provinces = new JSONArray()
                .put(area("Beijing", "110000", new JSONArray().put(area("Dongcheng", "110101", new JSONArray()))))
                .put(area("Guangdong", "440000", new JSONArray().put(area("Shenzhen", "440300",
                        new JSONArray().put(area("Nanshan", "440305", null)).put(area("Futian", "440304", null))))));
        server.putAddressList("CN", "en", new JSONObject().put("province", provinces).toString());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theChosenCountyOrTheCityWithoutCountiesIsTheResult() {
        FragmentActivity host = openPicker();
        TextView header = host.findViewById(android.R.id.title);
        assertEquals(host.getString(R.string.location_service_not_working), header.getText().toString());
        choose(host, "Guangdong");
        choose(host, "Shenzhen");
        choose(host, "Nanshan");
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("440305", shadowOf(host).getResultIntent().getStringExtra("acc_user_location"));

        FragmentActivity other = openPicker();
        choose(other, "Beijing");
        choose(other, "Dongcheng");
        waitFor(other::isFinishing);
        assertEquals("110101", shadowOf(other).getResultIntent().getStringExtra("acc_user_location"));
    }

    private static JSONObject area(String name, String zip, JSONArray below) throws Exception {
        JSONObject area = new JSONObject().put("name", name).put("zip", zip);
        return below == null ? area : area.put(zip.endsWith("0000") ? "city" : "county", below);
    }

    private static FragmentActivity openPicker() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelectProvinceFragment picker = new SelectProvinceFragment();
        Bundle args = new Bundle();
        args.putString("acc_user_region", "CN");
        picker.setArguments(args);
        host.getFragmentManager().beginTransaction().replace(android.R.id.content, picker).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** Waits for the shown level's list and taps the row named {@code name}. */
    @SuppressWarnings("unchecked")
    private static void choose(FragmentActivity host, String name) {
        BooleanSupplier shown = () -> {
            ListView list = host.findViewById(android.R.id.list);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (name.equals(((Map<String, String>) list.getAdapter().getItem(i)).get("country_area_name"))) {
                    return true;
                }
            }
            return false;
        };
        waitFor(shown);
        assertTrue(name + " listed", shown.getAsBoolean());
        ListView list = host.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Map<String, String>) list.getAdapter().getItem(i)).get("country_area_name"))) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        TestAccounts.waitFor(done, 150);
    }
}
