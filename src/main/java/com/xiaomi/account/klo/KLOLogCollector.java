/*
 * Turns the app's debug log into a gzipped file whose uncompressed content is capped at a byte
 * limit. logAndGzipTo recreates the target file empty and creates a temporary "<target name>.tmp"
 * in the cache directory. It then copies cacheDir/debug_log/com.xiaomi.account.log into that
 * temporary file, trims it to its last bytes, gzips it into the target and deletes it. The result
 * is true only when the gzip step succeeds. getLogcatInputStream separately runs logcat through a
 * shell, filtered to lines containing this process id.
 */
package com.xiaomi.account.klo;

import android.content.Context;

import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.jdk6.support.OkioWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.GzipSink;

import common.IoUtils;

public class KLOLogCollector {
  private static final String TAG = "KLOLogCollector";

  private final File cachedDir;

  public KLOLogCollector(Context context) {
    cachedDir = context.getCacheDir();
  }

  public boolean logAndGzipTo(File zipFile, int logBytesLimitation) {
    boolean result = false;
    // Existing files are deleted and recreated so stale content from an earlier run is never
    // reused.
    if (ensureNewEmptyFile(zipFile)) {
      File logFile = new File(cachedDir, zipFile.getName() + ".tmp");
      if (ensureNewEmptyFile(logFile)) {
        if (logTo(logFile, logBytesLimitation)) {
          result = zipTo(logFile, zipFile);
        }
        // The temporary file is removed whether or not logging or compression succeeded.
        logFile.delete();
      }
    }
    return result;
  }

  private boolean logTo(File logFile, int bytesLimitation) {
    boolean log = false;
    try {
      File srcFilePath = new File(cachedDir, "debug_log");
      // A missing log directory or log file gives false without throwing; any exception while
      // copying also gives false.
      if (!srcFilePath.exists()) {
        // no log produced in client.
        return false;
      }
      File srcFile = new File(srcFilePath, "com.xiaomi.account.log");
      if (!srcFile.exists()) {
        // no log produced in client.
        return false;
      }
      saveToFileWithBytesLimitation(srcFile, logFile, bytesLimitation);
      log = true;
    } catch (Exception e) {
      AccountLog.w(TAG, e);
    }
    AccountLog.i(TAG, String.format("%s to save log to files", log));
    return log;
  }

  private boolean zipTo(File logFile, File zipFile) {
    boolean result = false;
    BufferedSource bufferedSource = null;
    BufferedSink bufferedSink = null;
    try {
      bufferedSource = OkioWrapper.buffer(OkioWrapper.source(logFile));
      // The gzip sink wraps the file sink, so bytes are compressed on their way to zipFile.
      bufferedSink = OkioWrapper.buffer(new GzipSink(OkioWrapper.sink(zipFile)));
      bufferedSink.writeAll(bufferedSource);
      // The sink is closed before the source so the gzip trailer is written; nulling each one
      // keeps the finally block from closing it again.
      bufferedSink.close();
      bufferedSink = null;
      bufferedSource.close();
      bufferedSource = null;
      result = true;
    } catch (FileNotFoundException e) {
      AccountLog.w(TAG, e);
    } catch (IOException e) {
      AccountLog.w(TAG, e);
    } finally {
      IoUtils.closeQuietly(bufferedSink);
      IoUtils.closeQuietly(bufferedSource);
    }
    return result;
  }

  void saveToFileWithBytesLimitation(File srcFile, File destFile, int bytesLimitation)
      throws IOException {

    // These guard cases return without writing anything to destFile.
    if (srcFile == null || !srcFile.exists()) {
      return;
    }
    if (destFile == null) {
      return;
    }
    if (bytesLimitation <= 0) {
      // useless to write.
      return;
    }
    // write logs to file.
    BufferedSource bufferedSource = OkioWrapper.buffer(OkioWrapper.source(srcFile));
    BufferedSink bufferedSink = null;
    try {
      bufferedSink = OkioWrapper.buffer(OkioWrapper.sink(destFile));
      // The whole source is copied first; trimming to the limit happens afterwards on the copy.
      bufferedSink.writeAll(bufferedSource);
      bufferedSink.close();
      bufferedSink = null;
    } finally {
      IoUtils.closeQuietly(bufferedSink);
      IoUtils.closeQuietly(bufferedSource);
    }

    // truncate file to last "bytesLimit" bytes
    if (destFile.length() > bytesLimitation) {
      truncateBeginning(destFile, bytesLimitation);
    }
  }

  /**
   * Moves the last bytesCountToKeep bytes to the start in 4096-byte blocks, always reading ahead
   * of the write position, then cuts the file to that length. For a 10000-byte file kept to 3000,
   * reading starts at 7000 and those 3000 bytes are written from position 0.
   */
  void truncateBeginning(File file, int bytesCountToKeep) throws IOException {
    long fileLength = file.length();
    RandomAccessFile raf = new RandomAccessFile(file, "rw");
    raf.read();
    long readOffset = fileLength - bytesCountToKeep;
    long writeOffset = 0;
    byte[] buffer = new byte[4096];
    raf.seek(readOffset);
    while (true) {
      int readByteCount = raf.read(buffer);
      if (readByteCount == -1) {
        break;
      }
      readOffset += readByteCount;
      raf.seek(writeOffset);
      raf.write(buffer);
      writeOffset += readByteCount;
      // Stops once reading reaches the original end; setLength then drops any leftover bytes past
      // the kept length.
      if (readOffset >= fileLength) {
        break;
      }
      raf.seek(readOffset);
    }
    raf.setLength(bytesCountToKeep);
    raf.close();
  }

  boolean ensureNewEmptyFile(File file) {
    boolean createdOrRecreated = false;
    // False for a null path, a directory, a file that cannot be deleted, or a failed or refused
    // creation.
    if (file == null || file.isDirectory()) {
      return createdOrRecreated;
    }
    if (file.exists()) {
      AccountLog.i(TAG, String.format("file %s exists, will delete it first", file.getAbsolutePath()));
      if (!file.delete()) {
        return createdOrRecreated;
      }
    }
    try {
      createdOrRecreated = file.createNewFile();
    } catch (IOException e) {
      AccountLog.w(TAG, String.format("Fail to create new file %s", file.getAbsolutePath()));
    }
    return createdOrRecreated;
  }

  InputStream getLogcatInputStream() throws IOException {
    int pid = android.os.Process.myPid();
    // The pipe needs a shell, so the command runs through sh -c; grep keeps any line containing
    // the pid digits.
    String cmd = String.format("logcat -v time -d | grep %d", pid);
    AccountLog.i(TAG, String.format("going to execute command : %s", cmd));
    Process logcat = shell(cmd);
    return logcat.getInputStream();
  }

  private Process shell(String cmd) throws IOException {
    Runtime runtime = Runtime.getRuntime();
    return runtime.exec(new String[] {"sh", "-c", cmd});
  }
}
