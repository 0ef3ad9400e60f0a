/*
 * Reads a named persistent record through TinyDataService, whose callback reports a result code
 * and the record as a list of Byte objects. The callback copies its results into one-element
 * arrays, which are examined after readData returns. A missing service or code 41 deliver null,
 * and code 0 with complete data delivers the unwrapped payload. Anything else is logged and sent
 * to handleCorrupted.
 */
package app.storage;

import android.content.Context;

import java.util.ArrayList;

import common.Logger;
import tinydata.TinyDataService;

public abstract class BelowApi34Storage {

    private static final String TAG = "PersistentStorageImplBelow34";

    private static TinyDataService getStorageService() {
        TinyDataService res = null;
        // Makes three attempts with a 500 ms pause after each failure; an interrupt returns null
        // at once and restores the interrupt status.
        for (int _i = 0; _i < 3; _i ++) {
            try {
                res = TinyDataService.getService();
            } catch (Exception e) {
                Logger.logError(TAG, "getStorageService>>>get binder err", e);
            }
            if (null != res) {
                return res;
            } else {
                Logger.log(TAG, "retry get storage service");
                try {
                    // retry if get service failed
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    Logger.logException(TAG, ie);
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        return null;
    }

    private static void handleCorrupted(Context ctx) {
        Logger.log(TAG, "onStorageCorrupted");
    }

    public static void readData(Context ctx, String name, PersistentStorage.DataHandler dataHandler) {
        // The one-element arrays let the anonymous callback write its results. Code starts at -1,
        // so if the callback has not run by the time readData returns, neither success nor 41
        // matches and the corrupted path is taken.
        final int[] code = {-1};
        final byte[][] data = {null};
        try {
            TinyDataService vdService = getStorageService();
            if (vdService == null) {
                Logger.log(TAG, "readTinyData>>>service is null");
                // If the handler throws here, the general catch logs it and the read goes on with
                // code -1 into the corrupted path.
                dataHandler.onDataLoaded(null);
                return;
            }

            vdService.readData(0, name, new TinyDataService.TinyDataCallback() {
                @Override
                public void onResult(int syncCode, ArrayList syncData) {
                    code[0] = syncCode;
                    if (syncCode == 0 && syncData != null) {
                        int byteLen = syncData.size();
                        byte[] byteArray = new byte[byteLen];
                        int outIdx;

                        // Deserialize byte list into raw bytes
                        for (outIdx = 0; outIdx < byteLen; outIdx++) {
                            Byte item = (Byte) syncData.get(outIdx);
                            // A null element stops the copy early, which leaves outIdx below
                            // byteLen and drops the data: with 4 elements and the third null,
                            // outIdx ends at 2.
                            if (item == null) {
                                Logger.log(TAG, "null Byte encountered");
                                break;
                            }
                            byteArray[outIdx] = item;
                        }

                        // Only assign if no element was null
                        if (byteLen == outIdx) {
                            data[0] = byteArray;
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        // If the handler throws on null, code 41 then fails the next check too, and the corrupted
        // path follows.
        if (41 == code[0]) {
            try {
                dataHandler.onDataLoaded(null);
                return;
            } catch (PersistentStorage.StorageException e) {
                Logger.logException(TAG, e);
            }
        }
        if (code[0] == 0 && data[0] != null) {
            try {
                data[0] = DataUnwrapper.unwrap(data[0]);
                dataHandler.onDataLoaded(data[0]);
                return;
            } catch (DataUnwrapper.UnwrapException e) {
                Logger.logException(TAG, e);
            } catch (PersistentStorage.StorageException e) {
                Logger.logException(TAG, e);
            }
        }
        Logger.log(TAG, "code: " + code[0] + "data: " + ((data[0] == null) ? "null" : "[...]"));
        handleCorrupted(ctx);
    }
}
