package com.xiaomi.phonenum.procedure.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.data.AccountCertificationCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.concurrent.atomic.AtomicInteger;

/** One certification per SIM slot: the first fetcher that succeeds, kept until invalidated. */
@RunWith(RobolectricTestRunner.class)
public class AccountCertificationFetchHelperTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context.getSystemService(TelephonyManager.class)).setPhoneCount(2);
        // Only slot 1 holds a SIM, with subscription id 7.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).buildSubscriptionInfo());
    }

    @Test
    public void firstWorkingFetcherCertifiesEachSimAndIsCachedUntilInvalidated() {
        AtomicInteger calls = new AtomicInteger();
        IAccountCertificationFetcher failing = (c, subId) -> {
            calls.incrementAndGet();
            throw new AccountCertificationFetchException("carrier refused");
        };
        IAccountCertificationFetcher working = (c, subId) -> {
            calls.incrementAndGet();
            return new AccountCertification(subId, "hash" + calls.get(), "token" + calls.get(), null);
        };
        IAccountCertificationFetcher[] fetchers = {failing, working};

        AccountCertification[] first = AccountCertificationFetchHelper.getAccountCertifications(context, fetchers);
        assertEquals(2, first.length);
        assertNull("an empty slot gets no certification", first[0]);
        assertEquals(7, first[1].subId);
        assertEquals("token2", first[1].activatorToken);

        AccountCertification[] again = AccountCertificationFetchHelper.getAccountCertifications(context, fetchers);
        assertSame("the cached certification is reused", first[1], again[1]);
        assertEquals(2, calls.get());

        AccountCertificationCache.remove(first[1]);
        AccountCertification[] fresh = AccountCertificationFetchHelper.getAccountCertifications(context, fetchers);
        assertEquals("token4", fresh[1].activatorToken);
    }
}
