package net;

/**
 * Holds the one listener that the HTTP layer reports its requests to; none until the stats tracker sets it.
 */
public abstract class NetworkReportRegistry {
    private static volatile NetworkReportListener sListener;

    public static void setListener(NetworkReportListener listener) {
        sListener = listener;
    }

    public static NetworkReportListener getListener() {
        return sListener;
    }
}
