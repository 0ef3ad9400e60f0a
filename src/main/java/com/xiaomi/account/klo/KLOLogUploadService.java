/*
 * An IntentService that collects the app log, gzips it and uploads it, but only when the user
 * experience program is enabled. A static AtomicBoolean keeps runs from overlapping across
 * instances. logToKLO is a small stage machine. Stage 0 resumes a leftover file in the cache
 * directory matching this device's name prefix, or asks KLOUxController whether a new run is
 * allowed. Stage 1 collects into a fresh file, stage 3 uploads it and stage 4 deletes it. A failed
 * upload leaves the file on disk for the next run. KLOLogAutoUploader is a singleton hook that
 * starts this service.
 */
package com.xiaomi.account.klo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.account.utils.SysHelper;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.LogAutoUploader;
import com.xiaomi.accountsdk.hasheddeviceidlib.HashedDeviceIdUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.atomic.AtomicBoolean;

public class KLOLogUploadService extends IntentService {
  private static final String TAG = "KLOLogUploadService";
  private static AtomicBoolean serviceRunning = new AtomicBoolean(false);
  private final String KLO_PREFIX = "klo";
  private final String KLO_POSTFIX = "log.gz";

  public KLOLogUploadService() {
    super("KLOLogUploadService");
  }

  public static void startActionLogAndUpload(Context context) {
    // This check only avoids needless starts; the compareAndSet in onHandleIntent is what actually
    // blocks a second concurrent run.
    if (!serviceRunning.get()) {
      Intent intent = new Intent(context, KLOLogUploadService.class);
      intent.setPackage(context.getPackageName());
      context.startService(intent);
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      boolean uxp = SysHelper.isUserExperienceProgramEnabled(this);
      if (!uxp) {
        AccountLog.d(TAG, "User Experience Program disabled. Bail for KLO log uploading.");
        return;
      }

      // Allows only one run at a time across instances. The flag resets once logToKLO returns or throws.
      if (serviceRunning.compareAndSet(false, true)) {
        try {
          logToKLO();
        } finally {
          serviceRunning.set(false);
        }
      }
    }
  }

  public void logToKLO() {
    KLOUxController uxController = new KLOUxController(KLOLogUploadService.this);
    KLOFileUploader fileUploader = new KLOFileUploader(KLOLogUploadService.this);
    KLOLogCollector logCollector = new KLOLogCollector(KLOLogUploadService.this);
    logToKLO(uxController, logCollector, fileUploader);
  }

  private void logToKLO(KLOUxController uxController, KLOLogCollector logCollector, KLOFileUploader fileUploader) {
    File kloFile = null;

    boolean error = false;
    boolean quit = false;

    // Valid stages are 0, 1, 3 and 4; any other value reaches the default branch and throws.
    int stage = 0;

    // not run if error happens or quit happens.
    while (!error && !quit) {
      switch (stage) {
        case 0:
          // check old klo file.
          kloFile = oldKloFile();
          // A leftover file from a failed upload is sent before anything new and skips the
          // allowNewKloTask check.
          if (kloFile != null && kloFile.exists()) {
            stage = 3;
            break;
          }

          // if can not start new klo session.
          if (!uxController.allowNewKloTask()) {
            AccountLog.d(TAG, "klo forbidden by uxController.");
            quit = true;
            break;
          }

          // otherwise fall through to stage 1.
        case 1:
          kloFile = newKloFile();
          // If collection fails, the run goes to stage 4 so the new, possibly empty, file is
          // deleted.
          if (logCollector.logAndGzipTo(kloFile, uxController.maxKloLogSizeInBytes())) {
            stage = 3;
          } else {
            stage = 4;
          }
          break;

        case 3:
          if (fileUploader.upload(kloFile)) {
            uxController.onKloUploaded();
          } else {
            // On upload failure the loop ends without deleting, so stage 0 of the next run finds
            // and retries the same file.
            error = true;
            break;
          }

          // uploaded, fall through to stage 4 to delete the file.
        case 4:
          if (kloFile != null) {
            kloFile.delete();
          }
          quit = true;
          break;

        default:
          throw new IllegalStateException("unknonw stage=" + stage);
      }
    }
  }

  String getKloFileNamePrefix() {
    HashedDeviceIdUtil hashedDeviceIdUtil = new HashedDeviceIdUtil();
    String devId = hashedDeviceIdUtil.getHashedDeviceIdNoThrow();
    // Produces "klo_<hashed device id>", shared by new file names and the leftover search.
    return String.format("%s_%s", KLO_PREFIX, devId);
  }

  File newKloFile() {
    // Names look like klo_<id>_<millis>.log.gz inside the cache directory.
    String name = String.format("%s_%s.%s", getKloFileNamePrefix(), System.currentTimeMillis(), KLO_POSTFIX);
    return new File(getCacheDir(), name);
  }

  File oldKloFile() {
    final String prefix = getKloFileNamePrefix();
    File[] kloFiles = getCacheDir().listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String filename) {
        return filename.startsWith(prefix) && filename.endsWith(KLO_POSTFIX);
      }
    });
    // More than two matches are all deleted before throwing; exactly two returns null, and only a
    // single match is returned.
    if (kloFiles.length > 2) {
      for (File f : kloFiles) {
        f.delete();
      }
      throw new IllegalStateException("2 < kloFiles.size = " + kloFiles.length);
    }
    return kloFiles.length == 1 ? kloFiles[0] : null;
  }

  public static class KLOLogAutoUploader extends LogAutoUploader {

    /**
     * Created eagerly, and uploadLog only requests a service start with the given context.
     */
    private static KLOLogAutoUploader sInstance = new KLOLogAutoUploader();

    public static KLOLogAutoUploader getInstance() {
      return sInstance;
    }

    KLOLogAutoUploader() {
      // empty on purpose
    }

    @Override
    public void uploadLog(final Context context) {
      startActionLogAndUpload(context);
    }
  }
}
