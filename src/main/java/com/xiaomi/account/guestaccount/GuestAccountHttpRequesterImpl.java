package com.xiaomi.account.guestaccount;

import com.xiaomi.accountsdk.guestaccount.GuestAccountHttpRequester;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.request.SimpleRequestForAccount;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GuestAccountHttpRequesterImpl implements GuestAccountHttpRequester {
  @Override
  public Response post(String url, Map<String, String> params, Map<String, String> cookies) throws IOException {
    Response resp;
    try {
      // The trailing true flag and the caller's cookies are forwarded unchanged, and the Response
      // built from a POST never carries cookies.
      SimpleRequest.StringContent content = SimpleRequestForAccount.postAsString(url, params, cookies, true);
      resp = new Response(content.getHttpCode(), content.getBody(),
          content.getHeader("extension-pragma"), null);
    } catch (AccessDeniedException e) {
      resp = new Response(403, null, null, null);
    } catch (AuthenticationFailureException e) {
      resp = new Response(401, null, null, null);
    }
    return resp;
  }

  @Override
  public Response get(String url) throws IOException {
    Response resp;
    try {
      SimpleRequest.StringContent content = SimpleRequestForAccount.getAsString(url, null, null, true);
      Map<String, String> cookies = new HashMap<String, String>();
      // Each cookie key reported by the response is paired with the value getHeader returns for
      // that key.
      for (String key : content.getCookieKeys()) {
        cookies.put(key, content.getHeader(key));
      }
      resp = new Response(content.getHttpCode(), content.getBody(),
          content.getHeader("extension-pragma"), cookies);
    } catch (AccessDeniedException e) {
      resp = new Response(403, null, null, null);
    } catch (AuthenticationFailureException e) {
      resp = new Response(401, null, null, null);
    }
    return resp;
  }
}
