package com.xiaomi.account;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import com.xiaomi.account.sns.lib.SNSPlatform;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numbers that the code writes for resources resolve, through res/values/public.xml, to what their users show. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePinsTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void snsPlatformLabelsNameTheirPlatforms() {
        assertEquals("WeChat", res.getString(SNSPlatform.WEIXIN.labelResId));
        assertEquals("QQ", res.getString(SNSPlatform.QQ.labelResId));
        assertEquals("Weibo", res.getString(SNSPlatform.WEIBO.labelResId));
        assertEquals("Facebook", res.getString(SNSPlatform.FACEBOOK.labelResId));
        assertEquals("Google", res.getString(SNSPlatform.GOOGLE.labelResId));
    }

    @Test
    public void numberedSimNoticeAndDisplayThemeKeepTheirResources() {
        assertEquals("unactivated_sim_title", res.getResourceEntryName(StringIds.unactivatedSimTitle));
        assertEquals("unactivated_sim_text", res.getResourceEntryName(StringIds.unactivatedSimText));
        assertEquals("style", res.getResourceTypeName(StyleIds.settingsAvDisplayTheme));
        assertEquals(0x7f10001c >>> 16, R.string.app_name >>> 16);
    }
}
