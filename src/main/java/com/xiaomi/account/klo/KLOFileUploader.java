/*
 * Uploads a file to a resumable upload endpoint in chunks while the device is on Wi-Fi. It reads
 * the whole file into memory and obtains an upload location by POSTing to a signed URL. That
 * location is cached in KLOSharedPreferences under the file name, so a later call resumes the same
 * upload. Each round asks the server for its current offset with HEAD and sends up to 512 KiB from
 * there with PATCH. This repeats until the server's offset reaches the file length, which clears
 * the cached location and reports success. Leaving Wi-Fi, failing to get a location, interruption
 * or seven failed rounds end it with false.
 */
package com.xiaomi.account.klo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.xiaomi.accountsdk.utils.CloudCoder;
import com.xiaomi.jdk6.support.OkioWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okio.BufferedSource;
import okio.Source;

public class KLOFileUploader {
  private static final String bucket = "webDiagnosis";
  private static final String region = "xiaomiaccount";
  private static final String sid = "YOUR_SID";
  /**
   * 512 * 1024 = 524288 bytes sent per PATCH at most.
   */
  private static final int MAX_BYTES_PER_PATCH = 512 * 1024;
  // max times to retry uploading.
  private static final int MAX_REDO_TIMES = 7;
  /**
   * Milliseconds slept after a network IOException before the next round.
   */
  private static final int REDO_SLEEP_TIME = 1000;

  private final Context context;
  private final KLOSharedPreferences sp;

  public KLOFileUploader(Context context) {
    // The application context is kept so this uploader does not hold on to a shorter-lived
    // context.
    this.context = context.getApplicationContext();
    this.sp = new KLOSharedPreferences(context);
  }

  private String buildCccUrl(final String fileName) {
    long currentTimeStamp = System.currentTimeMillis();
    // The t parameter is the lowercase hex MD5 of sid followed by the same millisecond timestamp
    // sent as r.
    String sign = CloudCoder.getMd5DigestUpperCase(sid + String.valueOf(currentTimeStamp)).toLowerCase();
    return String.format("https://files.upload.example/base/files/%s/%s/%s?r=%s&t=%s", region, bucket, fileName, String.valueOf(currentTimeStamp), sign);
  }

  private byte[] readBytes(File file) {
    byte[] content;
    // A null file and any read failure both yield an empty array, which upload treats as nothing
    // to send.
    if (file == null) {
      content = new byte[0];
    } else {
      Source source = null;
      try {
        source = OkioWrapper.source(file);
        BufferedSource bufferedSource = OkioWrapper.buffer(source);
        content = bufferedSource.readByteArray();
      } catch (FileNotFoundException e) {
        content = new byte[0];
      } catch (IOException e) {
        content = new byte[0];
      } finally {
        if (source != null) {
          try {
            source.close();
          } catch (IOException e) {
            // ignore
          }
        }
      }
    }
    return content;
  }

  public boolean upload(File file) {
    boolean uploadSucc = false;

    byte[] contentBytes = readBytes(file);
    // Returning here also keeps a null file away from the getName call below.
    if (contentBytes == null || contentBytes.length == 0) {
      return uploadSucc;
    }

    int contentLen = contentBytes.length;
    String fileName = file.getName();
    int reTryTime = 0;
    int offset = 0;
    // A location saved by an earlier, unfinished call lets the upload continue from where the
    // server left off.
    String location = sp.loadLocation(fileName);

    // offset holds the last offset reported by the server, so the loop ends once the server has
    // every byte.
    while ((reTryTime < MAX_REDO_TIMES) && (offset < contentLen)) {
      if (!isWifi()) {
        // switch to mobile.
        break;
      }

      try {
        if (TextUtils.isEmpty(location)) {
          // A location is requested only when none is cached; the result is stored right away for
          // later calls.
          location = getLocationOnline(fileName, contentLen);
          sp.saveLocation(fileName, location);
        }

        if (TextUtils.isEmpty(location)) {
          // fail to get a location from ccc, break to return a false.
          break;
        }

        int oldOffset = offset;
        // The server's offset is authoritative; the local value only remembers the previous report
        // for comparison.
        offset = getOffset(location);

        boolean patch = false;
        // For a 1200000-byte file, offsets go 0, 524288, 1048576, then 1200000 after the third
        // patch, and the next HEAD ends the loop with success.
        if (offset >= contentLen) {
          sp.removeLocation(fileName);
          uploadSucc = true;
          break;

        } else if (offset < 0 || offset < oldOffset) {
          reTryTime++;
          continue;

        } else {
          patch = uploadPatch(location, contentBytes, offset);
        }

        if (!patch) {
          reTryTime++;
        }
      } catch (IOException e) {
        // Network errors cost a retry and a one-second pause; an interrupt during the pause ends
        // the upload with false.
        reTryTime++;
        try {
          Thread.sleep(REDO_SLEEP_TIME);
        } catch (InterruptedException e1) {
          break;
        }
      }
    }

    return uploadSucc;
  }

  private String getLocationOnline(String fileName, int contentLen) throws IOException {
    String location = null;
    OkHttpClient client = new OkHttpClient();
    // The POST body is empty; the server learns the total size only from the final-length header.
    RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), "");
    String url = buildCccUrl(fileName);
    Request request = new Request.Builder()
            .url(url)
            .header("final-length", String.valueOf(contentLen))
            .post(body)
            .build();

    Response response = client.newCall(request).execute();
    // Only a 201 response yields a location, taken from its Location header; anything else returns
    // null.
    if (response.code() == 201) {
      location = response.header("Location");
    }
    response.body().close();

    return location;
  }

  private int getOffset(String location) throws IOException {
    int offset = -1;

    OkHttpClient client = new OkHttpClient();
    Request request = new Request.Builder()
            .url(location)
            .head()
            .build();

    Response response = client.newCall(request).execute();
    // -1 is kept unless the reply is 200 with an integer Offset header; a missing header also
    // fails parsing.
    if (response.code() == 200) {
      try {
        offset = Integer.valueOf(response.header("Offset"));
      } catch (NumberFormatException nfe) {
        // ignore
      }
    }
    response.body().close();

    return offset;
  }

  private boolean uploadPatch(String location, byte[] contentBytes, int offset) throws IOException {
    boolean patch = false;
    MediaType mediaType = MediaType.parse("application/offset+octet-stream");
    // The last chunk is shorter: at offset 1048576 of 1200000 this sends 151424 bytes.
    int byteCount = Math.min(MAX_BYTES_PER_PATCH, contentBytes.length - offset);
    RequestBody body = RequestBody.create(mediaType, contentBytes, offset, byteCount);
    Request request = new Request.Builder()
            .url(location)
            .header("Offset", String.valueOf(offset))
            .header("Content-Type", "application/offset+octet-stream")
            .patch(body)
            .build();

    OkHttpClient client = new OkHttpClient();
    Response response = client.newCall(request).execute();
    // Only a 200 response counts as a delivered chunk.
    if (response.code() == 200) {
      patch = true;
    }
    response.body().close();

    return patch;
  }

  public boolean isWifi() {
    boolean wifiConnected = false;

    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connManager != null) {
      NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
      // True only for a connected active network of Wi-Fi type; no network or a missing
      // ConnectivityManager gives false.
      if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
        wifiConnected = activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
      }
    }

    return wifiConnected;
  }
}
