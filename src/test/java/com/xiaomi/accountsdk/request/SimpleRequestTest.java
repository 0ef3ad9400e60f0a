package com.xiaomi.accountsdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.accountsdk.account.AccountConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import account.error.HttpException;
import exception.AuthFailedException;
import account.cloud.UserAgreementRequester;

/** The request layer: what a request carries, where it goes, and which status becomes which error. */
@RunWith(RobolectricTestRunner.class)
public class SimpleRequestTest {
    private HttpServer server;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " body=" + body
                    + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie"));
            String path = exchange.getRequestURI().getPath();
            int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
            byte[] answer = "{\"code\":0,\"data\":{\"n\":[1,2]}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        UserAgreementRequester.saveUserAgreement(RuntimeEnvironment.getApplication(), true);
        System.setProperty(AccountConstants.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty(AccountConstants.SERVER_PROPERTY);
        server.stop(0);
    }

    @Test
    public void serverSettingReplacesOnlySchemeAndHost() {
        String base = System.getProperty(AccountConstants.SERVER_PROPERTY);
        assertEquals(base + "/pass/x?a=1", AccountConstants.resolve("https://api.account.example/pass/x?a=1"));
        System.clearProperty(AccountConstants.SERVER_PROPERTY);
        assertEquals("https://api.account.example/pass/x?a=1", AccountConstants.resolve("https://api.account.example/pass/x?a=1"));
    }

    @Test
    public void getSendsQueryPostSendsFormAndBothSendCookies() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sid", "passport api");
        params.put("skipped", null);
        Map<String, String> cookies = new LinkedHashMap<>();
        cookies.put("userId", "42");
        cookies.put("serviceToken", "t");

        SimpleRequest.MapContent map = SimpleRequest.getAsMap("https://account.example/pass/get", params, cookies, true);
        SimpleRequest.postAsString("https://account.example/pass/post", params, cookies, true);

        assertEquals("GET /pass/get?sid=passport+api body= cookie=userId=42; serviceToken=t", seen.get(0));
        assertEquals("POST /pass/post body=sid=passport+api cookie=userId=42; serviceToken=t", seen.get(1));
        assertEquals(0, map.getFromBody("code"));
        assertEquals(2, ((List<?>) ((Map<?, ?>) map.getFromBody("data")).get("n")).size());
    }

    @Test
    public void statusCodesBecomeTheirExceptions() throws Exception {
        try {
            SimpleRequest.getAsString("https://account.example/status/401", null, null, true);
            fail();
        } catch (AuthFailedException e) {
            assertTrue(e instanceof AuthenticationFailureException);
            assertEquals(401, e.responseCode);
        }
        try {
            SimpleRequest.getAsString("https://account.example/status/403", null, null, true);
            fail();
        } catch (AccessDeniedException e) {
            assertEquals(403, e.responseCode);
        }
        try {
            SimpleRequest.postAsString("https://account.example/status/500", null, null, true);
            fail();
        } catch (HttpException e) {
            assertEquals(500, e.responseCode);
        }
    }

    @Test
    public void nothingIsSentUntilTheUserAgrees() throws Exception {
        UserAgreementRequester.saveUserAgreement(RuntimeEnvironment.getApplication(), false);
        try {
            SimpleRequest.getAsString("https://account.example/pass/get", null, null, true);
            fail("sent without consent");
        } catch (IOException expected) {
            assertTrue(seen.isEmpty());
        }
        UserAgreementRequester.saveUserAgreement(RuntimeEnvironment.getApplication(), true);
        SimpleRequest.getAsString("https://account.example/pass/get", null, null, true);
        assertEquals(1, seen.size());
    }
}
