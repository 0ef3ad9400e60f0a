/*
 * Keeps a process-wide list of A/B test assignments, each with a layer, a domain, a name and a map
 * of group parameters. The list is first filled from a private SharedPreferences cache. A
 * background task then asks the A/B test service for fresh data at most once per 12 hours, unless
 * the app is debuggable. When the service answers, the results replace the cache and fill the list
 * only if it is still empty. Callers look up an entry by a path key built from a layer name and a
 * LayerType, then test its parameters with matchGroup; entries move to and from the cache as JSON
 * strings through toString and parse.
 */
package com.xiaomi.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.abtest.AbTestConfig;
import app.abtest.AbTestManager;
import app.abtest.ExperimentInfo;

import account.cloud.DebugUtils;
import account.deviceid.AccountDeviceIdManager;

import common.Logger;

import task.AccountInfoTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Experiment {
    private static final String TAG = "ABTestExperiment";

    // keys of SharedPreferences
    private static final String PREF = "abtest_experiments";
    /**
     * Time in milliseconds of the last save of fetched results; loadExperiments compares it with
     * the clock to throttle remote fetches.
     */
    private static final String KV_FETCH_TS = "experiments_fetch_ts";
    /**
     * String set holding one JSON object per experiment, in the form written by toString.
     */
    private static final String KV_EXPS = "experiments";

    /**
     * Each constant pairs the layer and domain segments that buildKey puts into a lookup key; EXP
     * and NONOVERLAP share the layer segment and differ only in domain.
     */
    public enum LayerType {
        EXP("ExpLayer", "ExpDomain"),
        NONOVERLAP("ExpLayer", "NonOverLapDomain"),
        LAUNCH("LaunchLayer", "LaunchDomain");

        private final String layerType;
        private final String domainType;

        LayerType(String layerType, String domainType) {
            this.layerType = layerType;
            this.domainType = domainType;
        }
    }

    public final int layerId;
    public final int expId;
    public final int groupId;
    public final String layerType;
    public final String domainType;
    public final String layerName;
    /**
     * Parameter name to value; parse fills it with strings, and matchGroup compares the values as
     * CharSequence.
     */
    public final Map groupParams;

    /**
     * Shared in-memory list; volatile so that the unlocked null checks in find see writes made
     * under the class lock by restoreCache and saveExperiments.
     */
    private volatile static List experiments;

    public Experiment(int layerId, int expId, int groupId, String layerType, String domainType,
                      String layerName, Map groupParams) {
        this.layerId = layerId;
        this.expId = expId;
        this.groupId = groupId;
        this.layerType = layerType;
        this.domainType = domainType;
        this.layerName = layerName;
        this.groupParams = groupParams;
    }

    /**
     * Only starts the fetch; results arrive later through the callback registered in fetchRemote,
     * not when this returns.
     */
    static void refreshExperiments(Context context) {
        fetchRemote(context);
    }

    /**
     * Restores the cache synchronously on the calling thread, then decides on a background task
     * whether to fetch remotely.
     */
    public static void loadExperiments(Context context) {
        final Context appContext = context.getApplicationContext();
        restoreCache(appContext);
        new AccountInfoTask(new AccountInfoTask.AccountInfoSource() {
            @Override
            public Void run() {
                SharedPreferences sp = appContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
                // Reads 0 when nothing was ever saved, so the first run always passes the interval
                // test.
                long lastFetchTs = sp.getLong(KV_FETCH_TS, 0);
                long now = System.currentTimeMillis();
                // 两次拉取至少间隔12小时
                if (DebugUtils.isDebuggable(appContext) || now < lastFetchTs || now - lastFetchTs >= 43200000L) {
                    Logger.i(TAG, "fetch online");
                    refreshExperiments(appContext);
                } else {
                    Logger.i(TAG, "skip fetch for too frequency");
                }
                return null;
            }
        }, null, null).start();
    }

    /**
     * Reverses toString by reading the six scalar fields and copying each groupParams entry as a
     * string; a missing key or a wrong type makes it return null instead of throwing.
     */
    public static Experiment parse(String s) {
        try {
            JSONObject json = new JSONObject(s);
            JSONObject jsonGroupParams = json.getJSONObject("groupParams");
            Map groupParams = new HashMap();
            Iterator<String> i = jsonGroupParams.keys();
            while (i.hasNext()) {
                String k = i.next();
                groupParams.put(k, jsonGroupParams.getString(k));
            }
            return new Experiment(
                    json.getInt("layerId"),
                    json.getInt("expId"),
                    json.getInt("groupId"),
                    json.getString("layerType"),
                    json.getString("domainType"),
                    json.getString("layerName"),
                    groupParams);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the fixed app prefix followed by layer, domain and name, e.g.
     * ".../ExpLayer/ExpDomain/<layerName>" for EXP; it must keep the same layout as getKey or find
     * never matches.
     */
    public static String buildKey(String layerName, LayerType layerType) {
        return String.format("/XiaomiAccount/%s/%s/%s", layerType.layerType,
                layerType.domainType, layerName);
    }

    /**
     * On first use the list is loaded only from the cache, because the remote fetch is
     * asynchronous. An empty cache leaves it null, so it becomes an empty list and lookups return
     * null until a later fetch saves results.
     */
    public static Experiment find(Context context, String layerName, LayerType layerType) {
        if (experiments == null) {
            loadExperiments(context);
        }
        // Checked again under the class lock so that concurrent callers install only one empty
        // list.
        if (experiments == null) {
            synchronized (Experiment.class) {
                if (experiments == null) {
                    experiments = new ArrayList();
                }
            }
        }
        String strKey = buildKey(layerName, layerType);
        // Linear scan; the first entry whose getKey equals the built key is returned.
        for (Experiment experiment : (List<Experiment>) experiments) {
            if (TextUtils.equals(strKey, experiment.getKey())) {
                return experiment;
            }
        }
        return null;
    }

    /**
     * Returns early if the list is already set, so a restore never overwrites data held in memory;
     * an absent or empty stored set also leaves the list null.
     */
    private synchronized static void restoreCache(Context context) {
        if (experiments != null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Set<String> strExps = sp.getStringSet(KV_EXPS, new HashSet<String>());
        Logger.i(TAG, "restore experiments=" + strExps);
        if (strExps.isEmpty()) {
            return;
        }
        List exps = new ArrayList();
        for (String strExp : strExps) {
            exps.add(Experiment.parse(strExp));
        }
        if (!exps.isEmpty()) {
            experiments = exps;
        }
    }

    /**
     * Replaces the stored set and timestamp with this result even when it is null or empty. The
     * in-memory list is set only when it is null or empty, so a list already in use is not
     * swapped.
     */
    private static synchronized void saveExperiments(Context context, Map<String, ExperimentInfo> experiments) {
        Set<String> strExps = new HashSet();
        List exps = new ArrayList();

        if (experiments != null && !experiments.isEmpty()) {
            for (String k : experiments.keySet()) {
                ExperimentInfo v = experiments.get(k);
                // Entries with no parameters are dropped and never stored.
                if (v.params == null || v.params.isEmpty()) {
                    continue;
                }
                // A key in the getKey layout, e.g. "/P/ExpLayer/ExpDomain/name", splits into five
                // parts with an empty first part; parts 2, 3 and 4 become layerType, domainType
                // and layerName, and any other part count skips the entry.
                String[] arrKey = k.split("/");
                if (arrKey.length != 5) {
                    continue;
                }
                Experiment e = new Experiment(
                        v.layerId,
                        v.containerId,
                        v.expId,
                        arrKey[2],
                        arrKey[3],
                        arrKey[4],
                        v.params
                );
                strExps.add(e.toString());
                exps.add(e);
            }
        }
        Logger.i(TAG, "save experiments=" + strExps);
        SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // commit writes synchronously, and the timestamp is saved with every result so that the
        // next loadExperiments can throttle.
        sp.edit().putStringSet(KV_EXPS, strExps)
                .putLong(KV_FETCH_TS, System.currentTimeMillis())
                .commit();
        if (Experiment.experiments == null || Experiment.experiments.isEmpty()) {
            Experiment.experiments = exps;
        }
    }

    /**
     * Builds an A/B test client that uses the device id as both the device tag and the user id;
     * results are saved only when the client calls onResult.
     */
    private static void fetchRemote(final Context context) {
        final String deviceTag = AccountDeviceIdManager.getInstance().getDeviceId();
        Logger.i(TAG, "syncFetch>>>deviceTag=" + deviceTag);

        final AbTestManager abTestManager = AbTestManager.create(context, new AbTestConfig.Builder()
                .setAppId("XiaomiAccount")
                .setDeviceTag(deviceTag)
                .setUserId(deviceTag)
                .build());
        final Map params = new HashMap();
        abTestManager.addCallback(new AbTestManager.Callback() {
            @Override
            public void onResult() {
                Map<String, ExperimentInfo> experiments = abTestManager.queryExperiments(params);
                Logger.i(TAG, "load from remote: " + experiments);
                saveExperiments(context, experiments);
            }
        });
    }

    /**
     * 返回abtest服务端的唯一标识。
     *
     * @see #buildKey(String, LayerType)
     */
    public String getKey() {
        return String.format("/XiaomiAccount/%s/%s/%s", layerType, domainType, layerName);
    }

    /**
     * True only when both arrays are non-null, non-empty and of equal length, and every key's
     * parameter equals the value at the same index. A key absent from groupParams matches only a
     * null value. Example: keys {"color"} with values {"red"} matches when groupParams maps color
     * to red.
     */
    public boolean matchGroup(String[] keys, String[] values) {
        if (keys == null || values == null) {
            return false;
        }
        if (keys.length == 0) {
            return false;
        }
        if (keys.length != values.length) {
            return false;
        }
        for (int i = 0; i < keys.length; i++) {
            if (!TextUtils.equals((CharSequence) groupParams.get(keys[i]), values[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("layerId", layerId);
            json.put("expId", expId);
            json.put("groupId", groupId);
            json.put("layerType", layerType);
            json.put("domainType", domainType);
            json.put("layerName", layerName);
            JSONObject jsonGroupParams = new JSONObject();
            for (String k : (Set<String>) groupParams.keySet()) {
                jsonGroupParams.put(k, groupParams.get(k));
            }
            json.put("groupParams", jsonGroupParams);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException("never happen", e);
        }
    }
}
