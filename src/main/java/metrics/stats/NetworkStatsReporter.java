/*
 * Turns network request callbacks into NetworkEvent objects and passes each one to the StatTracker
 * singleton's trackNetworkResult. onRequest records only the URL and start time. onRequestFailed
 * records status 1 or 2 with the exception's simple class name, and onRequestSucceeded records
 * status 0 with the response code and duration. report catches exceptions from the tracker and
 * logs them, so a failing tracker does not propagate into the request path.
 */
package metrics.stats;

import java.net.SocketTimeoutException;

import common.Logger;
import net.NetworkReportListener;

public class NetworkStatsReporter implements NetworkReportListener {
    private static final String TAG = "MiStatsNetworkReporter";

    private void report(NetworkEvent networkEvent) {
        try {
            StatTracker.getInstance().trackNetworkResult(networkEvent);
        } catch (Exception e) {
            Logger.warn(TAG, "Why does trackNetAvailable() throw exception?", e);
        }
    }

    @Override
    public void onRequest(String method, String customHttpMethod, String urlString) {
        // Sets neither status nor response code, so both keep whatever defaults the builder has.
        report(new NetworkEvent.NetworkEventBuilder().setUrl(urlString).setRequestTimestamp(System.currentTimeMillis()).build());
    }

    @Override
    public void onRequestFailed(String method, String customHttpMethod, String urlString, long requestTimestamp, Exception exception,
                  Integer responseCode) {
        // status: 1 = failed, 2 = timeout
        int status = 1;
        // A SocketTimeoutException, such as a read timeout, becomes status 2. Every other
        // exception type stays status 1.
        if (exception instanceof SocketTimeoutException) {
            status = 2;
        }
        // Calls exception.getClass(), so this path expects a non-null exception.
        NetworkEvent.NetworkEventBuilder builder = new NetworkEvent.NetworkEventBuilder().setUrl(urlString).
                setRequestTimestamp(requestTimestamp).setExceptionTag(exception.getClass().getSimpleName()).setStatus(status);
        // The response code is set only when one was passed; otherwise the builder keeps its
        // default.
        if (responseCode != null) {
            builder.setResponseCode(responseCode);
        }
        report(builder.build());
    }

    @Override
    public void onRequestSucceeded(String method, String customHttpMethod, String urlString, long requestTimestamp, int responseCode, int duration) {
        // status 0 = success
        report(new NetworkEvent.NetworkEventBuilder().setUrl(urlString).setRequestTimestamp(requestTimestamp).setResponseCode(responseCode).setStatus(0).setDuration(duration).build());
    }
}
