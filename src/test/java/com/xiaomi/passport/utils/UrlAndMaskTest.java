package com.xiaomi.passport.utils;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlAndMaskTest {
    @Test
    public void maskTagsLengthAndHashAndHidesEmpty() {
        assertEquals("[3]@17862", PrivacyDataMasker.mask("abc"));
        assertEquals("[empty]", PrivacyDataMasker.mask(""));
        assertEquals("[empty]", PrivacyDataMasker.mask(null));
    }

    @Test
    public void makeKeepsExistingQueryAndAppendsParamsInOrder() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", "42");
        params.put("sid", "passport");
        assertEquals("https://account.example/login?a=1&userId=42&sid=passport",
                HttpUrl.make("https://account.example/login?a=1", params));
    }

    @Test
    public void makeEncodesEachValueOnce() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("email", "a b@c%d");
        assertEquals("https://account.example/login?email=a%20b%40c%25d",
                HttpUrl.make("https://account.example/login", params));
    }

    @Test(expected = NullPointerException.class)
    public void makeRejectsNullValue() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", null);
        HttpUrl.make("https://account.example/login", params);
    }
}
