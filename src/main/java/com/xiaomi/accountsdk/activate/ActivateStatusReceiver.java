/*
 * Keeps a static cache of activation info for two SIM slots and notifies registered listeners when
 * it changes. onReceive decodes broadcasts about SIM insertion and activation status into a slot
 * index and an ActivateEvent. updateActivateInfo then refetches the slot's bundle from the
 * activation service on an AsyncTask worker. Back on the main thread it stamps the broadcast's
 * extra fields into the cached bundle and calls each listener. Broadcasts arrive only after
 * register has been called; the getters read the cache and only log when no fetch has finished
 * yet.
 */
package com.xiaomi.accountsdk.activate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceArray;

import broadcast.BroadcastUtils;

public class ActivateStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "ActivateStatusReceiver";
    /**
     * One bundle per slot, starting empty, so reads before the first fetch return defaults; the
     * array length of 2 bounds the indices that onReceive accepts.
     */
    private static final AtomicReferenceArray<Bundle> sActivateInfos = new AtomicReferenceArray<>(new Bundle[]{new Bundle(), new Bundle()});
    /**
     * Turns true after the first fetch of any slot, even a failed one, and nothing resets it.
     */
    private static volatile AtomicBoolean mUpdateFlag = new AtomicBoolean(false);
    /**
     * addListener keeps duplicates out; listeners are called from onPostExecute on the main
     * thread.
     */
    private static ArrayList<StatusListener> sListeners = new ArrayList<>();
    /**
     * Non-null while registered, so register and unregister each act only once.
     */
    private static ActivateStatusReceiver sInstance = null;

    public enum ActivateEvent {
        EVENT_NONE,
        EVENT_INSERTED,
        EVENT_REMOVED,
        EVENT_UNACTIVATED,
        EVENT_ACTIVATING,
        EVENT_ACTIVATED
    }

    public interface StatusListener {
        /** The slot {@code index} changed by {@code event}; {@code info} is its cached activation bundle. */
        void onActivateStatusChanged(int index, ActivateEvent event, Bundle info);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        int index;
        String action = intent.getAction();
        ActivateEvent event = ActivateEvent.EVENT_NONE;
        // Defaults for the SIM-state broadcast, which carries none of the activation extras.
        int errCode = -1;
        int featIndices = 0;
        long notifyTime = -1L;
        long startUpTime = -1L;
        int method = 0;
        if ("com.xiaomi.action.MICLOUD_SIM_STATE_CHANGED".equals(action)) {
            index = intent.getIntExtra("extra_sim_index", -1);
            // A missing inserted flag counts as false, so it gives EVENT_REMOVED.
            event = intent.getBooleanExtra("extra_sim_inserted", false) ? ActivateEvent.EVENT_INSERTED : ActivateEvent.EVENT_REMOVED;
        } else if ("com.xiaomi.action.ACTIVATE_STATUS_CHANGED".equals(action)) {
            index = intent.getIntExtra("extra_sim_index", -1);
            int activateStatus = intent.getIntExtra("extra_activate_status", -1);
            featIndices = intent.getIntExtra("extra_activate_feature_indices", 0);
            errCode = intent.getIntExtra("extra_activate_err_code", -1);
            notifyTime = intent.getLongExtra("extra_activate_notify_time", -1L);
            startUpTime = intent.getLongExtra("extra_start_activate_up_time", -1L);
            // Statuses 1, 2 and 3 map to UNACTIVATED, ACTIVATING and ACTIVATED; any other value
            // keeps EVENT_NONE but still causes a refresh and dispatch.
            switch (activateStatus) {
                case 1:
                    event = ActivateEvent.EVENT_UNACTIVATED;
                    break;
                case 2:
                    event = ActivateEvent.EVENT_ACTIVATING;
                    break;
                case 3:
                    event = ActivateEvent.EVENT_ACTIVATED;
                    break;
            }
            method = intent.getIntExtra("extra_activate_method", 0);
        } else {
            Log.e(TAG, "Unknown action " + action);
            index = -1;
        }
        // Only indices 0 and 1 trigger a refresh. -1 (a missing extra or an unknown action) is
        // dropped without another log, while other values are logged; for example, index 2 logs
        // "Invalid sim index 2".
        if (index >= 0 && index < sActivateInfos.length()) {
            updateActivateInfo(context, index, event, featIndices, method, errCode, notifyTime, startUpTime);
        } else if (index != -1) {
            Log.e(TAG, "Invalid sim index " + index);
        }
    }

    /**
     * Registers one shared receiver for both actions; a further call while registered does
     * nothing.
     */
    public static void register(Context context) {
        if (sInstance == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.xiaomi.action.ACTIVATE_STATUS_CHANGED");
            filter.addAction("com.xiaomi.action.MICLOUD_SIM_STATE_CHANGED");
            ActivateStatusReceiver receiver = new ActivateStatusReceiver();
            sInstance = receiver;
            BroadcastUtils.registerReceiver(context, receiver, filter, false);
        }
    }

    public static void unregister(Context context) {
        if (sInstance != null) {
            context.unregisterReceiver(sInstance);
            sInstance = null;
        }
    }

    /**
     * A listener already present is ignored, so each one is called once per dispatch.
     */
    public static void addListener(StatusListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeListener(StatusListener listener) {
        sListeners.remove(listener);
    }

    /**
     * Public refresh with no event: simIndex -1 refreshes and dispatches both slots, any other
     * value only that slot. Listeners get EVENT_NONE with method 0, and the error code and both
     * times at -1.
     */
    public static void updateActivateInfo(final Context context, final int simIndex) {
        updateActivateInfo(context, simIndex, ActivateEvent.EVENT_NONE, 0, 0, -1, -1L, -1L);
    }

    /**
     * The fetch blocks, so it runs in doInBackground. Dispatch happens in onPostExecute on the
     * main thread only after the cache has been written, so listeners see the new bundle. A
     * simIndex of -1 means slots 0 and 1.
     */
    private static void updateActivateInfo(final Context context, int simIndex, ActivateEvent event, int indices, int method, int errCode, long notifyTime, long startUpTime) {
        new AsyncTask<Void, Void, Bundle[]>() {
            public Bundle[] updateInBackground(Void... unused) {
                if (simIndex != -1) {
                    ActivateStatusReceiver.internalUpdateActivateInfo(context, simIndex);
                } else {
                    ActivateStatusReceiver.internalUpdateActivateInfo(context, 0);
                    ActivateStatusReceiver.internalUpdateActivateInfo(context, 1);
                }
                return new Bundle[2];
            }

            public void dispatchPostExecute(Bundle[] updated) {
                if (simIndex != -1) {
                    ActivateStatusReceiver.dispatchActivateStatusChangedEvent(simIndex, event, indices, method, errCode, notifyTime, startUpTime);
                } else {
                    ActivateStatusReceiver.dispatchActivateStatusChangedEvent(0, event, indices, method, errCode, notifyTime, startUpTime);
                    ActivateStatusReceiver.dispatchActivateStatusChangedEvent(1, event, indices, method, errCode, notifyTime, startUpTime);
                }
            }

            @Override
            public Bundle[] doInBackground(Void... params) {
                return updateInBackground(params);
            }

            @Override
            public void onPostExecute(Bundle[] result) {
                dispatchPostExecute(result);
            }
        }.execute(new Void[0]);
    }

    /**
     * A failed fetch (null) stores an empty bundle, so the old info is replaced and readers see
     * defaults; the update flag is set in both cases.
     */
    private static void internalUpdateActivateInfo(Context context, int index) {
        Bundle activateInfo = ActivateManager.getInstance(context.getApplicationContext()).blockingGetActivateInfo(index);
        if (activateInfo == null) {
            Log.w(TAG, "Updating activate info with empty value");
            sActivateInfos.set(index, new Bundle());
            mUpdateFlag.compareAndSet(false, true);
            return;
        }
        Log.v(TAG, "Updating activate info for sim " + index + " inserted=" + activateInfo.getBoolean("sim_inserted") + " status=" + activateInfo.getInt("activate_status", -1));
        sActivateInfos.set(index, activateInfo);
        mUpdateFlag.compareAndSet(false, true);
    }

    /**
     * Changes the cached bundle in place, so these extras also appear in later getActivateInfo
     * calls. Feature indices are written only for the three status events and the error code only
     * for UNACTIVATED. Notify time, start time and method are written for every event, including
     * their -1 or 0 defaults. Each listener receives the same bundle object.
     */
    private static void dispatchActivateStatusChangedEvent(int index, ActivateEvent event, int indices, int method, int errCode, long notifyTime, long startUpTime) {
        Bundle sInfo = sActivateInfos.get(index);
        if (sInfo == null) {
            return;
        }
        switch (event) {
            case EVENT_UNACTIVATED:
            case EVENT_ACTIVATING:
            case EVENT_ACTIVATED:
                sInfo.putInt("extra_activate_feature_indices", indices);
                break;
        }
        if (event == ActivateEvent.EVENT_UNACTIVATED) {
            sInfo.putInt("extra_activate_err_code", errCode);
        }
        sInfo.putLong("extra_activate_notify_time", notifyTime);
        sInfo.putLong("extra_start_activate_up_time", startUpTime);
        sInfo.putInt("extra_activate_method", method);
        Iterator<StatusListener> it = sListeners.iterator();
        while (it.hasNext()) {
            it.next().onActivateStatusChanged(index, event, sInfo);
        }
    }

    /**
     * Returns the cached bundle itself, not a copy; an index outside 0 and 1 makes
     * AtomicReferenceArray throw IndexOutOfBoundsException.
     */
    public static Bundle getActivateInfo(int index) {
        if (!mUpdateFlag.get()) {
            Log.e(TAG, "activateInfo not update yet");
        }
        return sActivateInfos.get(index);
    }

    public static int getActivateStatus(int index) {
        if (!mUpdateFlag.get()) {
            Log.e(TAG, "activateInfo not update yet");
        }
        // A slot with no status yet reads as 1, the value that onReceive maps to
        // EVENT_UNACTIVATED.
        return sActivateInfos.get(index).getInt("activate_status", 1);
    }

    public static boolean isSimInserted(int index) {
        if (!mUpdateFlag.get()) {
            Log.e(TAG, "activateInfo not update yet");
        }
        // False whenever the bundle lacks sim_inserted, as with an empty cache.
        return sActivateInfos.get(index).getBoolean("sim_inserted");
    }
}
