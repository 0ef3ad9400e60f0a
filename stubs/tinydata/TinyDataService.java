/*
 * Stand-in for the maker's system service tinydata.TinyDataService (not served): the phone's small
 * store of named records that survives a factory reset. This machine has no such partition and
 * nothing here writes to it, so every read answers code 41, "no data", as the service does for a
 * name it holds no record of.
 */
package tinydata;

import java.util.ArrayList;

public class TinyDataService {
    public static final int CODE_NO_DATA = 41;

    private static final TinyDataService INSTANCE = new TinyDataService();

    public interface TinyDataCallback {
        void onResult(int code, ArrayList data);
    }

    public static TinyDataService getService() {
        return INSTANCE;
    }

    public void readData(int flags, String name, TinyDataCallback callback) {
        callback.onResult(CODE_NO_DATA, null);
    }
}
