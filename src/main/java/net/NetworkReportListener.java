package net;

/**
 * Told about each HTTP request the app sends: when it starts and how it ended.
 */
public interface NetworkReportListener {
    void onRequest(String method, String customHttpMethod, String urlString);

    void onRequestFailed(String method, String customHttpMethod, String urlString, long requestTimestamp,
            Exception exception, Integer responseCode);

    void onRequestSucceeded(String method, String customHttpMethod, String urlString, long requestTimestamp,
            int responseCode, int duration);
}
