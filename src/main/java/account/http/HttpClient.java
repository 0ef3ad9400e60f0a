package account.http;

import com.xiaomi.accountsdk.request.AccessDeniedException;

import java.io.IOException;

import account.util.RequestParams;
import exception.AuthFailedException;

/** A plain POST whose second set of parameters goes as cookies; see {@link HttpRequest}. */
public final class HttpClient {
    private HttpClient() {
    }

    public static HttpRequest.ResponseBody post(String url, RequestParams params, RequestParams cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthFailedException {
        return HttpRequest.postBody(url, params, cookies, readBody);
    }
}
