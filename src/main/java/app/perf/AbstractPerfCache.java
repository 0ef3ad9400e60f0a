/*
 * Collects PerfRecord events in a two-level map supplied through setMap, with buildKey's
 * cloudId#cloudVersion string as the outer key and PerfRecordFiles.getRecordKey as the inner key,
 * so each key pair holds one merged record. flush writes each outer group to a numbered file in
 * the external "perf" folder and then empties the map. uploadPending reads each file in
 * "perfUploading", deletes it and hands its records to the subclass's upload. Until setMap is
 * called, add and flush do nothing.
 */
package app.perf;

import storage.StorageUtils;

import android.content.Context;
import android.text.TextUtils;

import app.log.AppLog;
import app.stats.BaseRecord;
import app.stats.PerfRecord;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class AbstractPerfCache implements PerfStore {

    // cache
    private HashMap cache;
    protected Context context;

    @Override
    public void uploadPending() {
        StorageUtils.moveFolder(context, "perf", "perfUploading");
        File[] all = StorageUtils.listFiles(context, "perfUploading");
        if (all != null && all.length > 0) {
            for (File file : all) {
                if (file != null) {
                    List tmpList = PerfRecordFiles.readRecords(context, file.getAbsolutePath());
                    // The file is deleted right after it is read and before upload runs, so a
                    // later uploadPending call will not read it again if the delete succeeds.
                    file.delete();
                    upload(tmpList);
                }
            }
        }
    }

    @Override
    public void add(BaseRecord event) {
        if (!(event instanceof PerfRecord)) {
            return;
        }
        // cache stays null until setMap is called, and events that arrive before that are dropped.
        if (cache == null) {
            return;
        }
        PerfRecord perf = (PerfRecord) event;
        String cloud = buildKey(perf);
        String configID = PerfRecordFiles.getRecordKey(perf);
        HashMap versionMap = (HashMap) cache.get(cloud);
        if (versionMap == null) {
            versionMap = new HashMap();
        }
        // merge with the record already cached under the same key
        PerfRecord last = (PerfRecord) versionMap.get(configID);
        if (last != null) {
            // The incoming record takes on the old totals and replaces the cached one. For
            // example, a cached perfCounts of 3 and an incoming 2 leave the new object stored with
            // 5, and latencies add the same way; the caller's object is modified.
            perf.perfCounts += last.perfCounts;
            perf.perfLatencies += last.perfLatencies;
        }
        versionMap.put(configID, perf);
        cache.put(cloud, versionMap);
    }

    public static String buildKey(BaseRecord perf) {
        return String.valueOf(perf.cloudId) + "#" + perf.cloudVersion;
    }

    private String buildFileName(BaseRecord perf) {
        int cloudID = perf.cloudId;
        String cloudVersion = perf.cloudVersion;
        String fileName = "";
        // Records with cloudId 0 or less, or with an empty cloudVersion, get no file name, so
        // writeRecords skips them.
        if (cloudID > 0 && !TextUtils.isEmpty(cloudVersion)) {
            fileName = String.valueOf(cloudID) + "#" + cloudVersion;
        } else {
            return null;
        }
        File folder = context.getExternalFilesDir("perf");
        if (folder == null) {
            AppLog.warn("cannot get folder when to write perf");
            return null;
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String name = new File(folder, fileName).getAbsolutePath();
        return name;
    }

    private String findAvailableFile(BaseRecord perf) {
        String prev = buildFileName(perf);
        if (TextUtils.isEmpty(prev)) {
            return null;
        }
        // try numbered file names until one is available
        String result = null;
        // Suffixes 0 to 19 are appended directly to the name, so cloudId 12 and version 3.1 give
        // 12#3.10, 12#3.11 up to 12#3.119. If none is available, null is returned and the batch is
        // not written.
        for (int i = 0; i < 20; i++) {
            String fileName = prev + i;
            if (StorageUtils.isFileAvailable(context, fileName)) {
                result = fileName;
                break;
            }
        }
        return result;
    }

    @Override
    public void flush() {
        if (cache == null) {
            return;
        }
        if (cache.size() > 0) {
            // traverse cache
            for (String cloud : (Set<String>) cache.keySet()) {
                HashMap versionMap = (HashMap) cache.get(cloud);
                if (versionMap != null && versionMap.size() > 0) {
                    BaseRecord[] perfs = new BaseRecord[versionMap.size()];
                    versionMap.values().toArray(perfs);
                    writeRecords(perfs);
                }
            }
        }
        // The map is cleared even when a group's write was skipped, so those records do not wait
        // for a later flush.
        cache.clear();
    }

    @Override
    public void setMap(HashMap cache) {
        this.cache = cache;
    }

    public void writeRecords(BaseRecord[] perfs) {
        // at least one
        BaseRecord perf = perfs[0];
        String availableFile = findAvailableFile(perf);
        if (TextUtils.isEmpty(availableFile)) {
            return;
        }
        PerfRecordFiles.writeRecords(availableFile, perfs);
    }

    public AbstractPerfCache(Context context) {
        this.context = context;
    }

    public abstract void upload(List records);
}
