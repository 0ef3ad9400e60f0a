/*
 * Performs the white-list HTTP request and parses the JSON body with Gson into a response object.
 */
package app.whitelist;

import com.google.gson.Gson;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteListResponse;

import http.HttpClient;
import account.error.HttpException;
import http.HttpRequest;

import java.io.IOException;

class WhiteListRequest {
    AppWhiteListResponse fetch() {
        try {
            try {
                HttpRequest request = new HttpRequest();
                request.setUrl("https://accounts.example/appConf/getWhiteList");
                String json = AccountApi.getResponseBody(new HttpClient.Call(request).execute());
                return new Gson().fromJson(json, AppWhiteListResponse.class);
            } catch (HttpException e) {
                // Both transport failures are wrapped in the checked RequestException, which
                // checkPermission catches to pick a status.
                throw new RequestException(e);
            } catch (IOException e) {
                throw new RequestException(e);
            }
        } catch (Throwable thrown) {
            // RequestException leaves this method without being declared
            throw sneakyThrow(thrown);
        }
    }

    /**
     * T is inferred as an unchecked type at the call site and the cast is erased, so any
     * Throwable, checked or not, is rethrown unchanged without a throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static class RequestException extends Exception {
        public RequestException(Exception e) {
            super(e);
        }
    }
}
