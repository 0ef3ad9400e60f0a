/*
 * Builds a read-only view of one result Intent from the FIDO2 client. The constructor reads
 * status, request id and SDK version straight from Intent extras. It parses the message extra as
 * JSON into the private MessageData holder and copies its fields, then decodes the embedded
 * credential-list bytes into a JSONArray. After construction, the only state that changes is that
 * list, which appendCredList extends with lists from earlier responses.
 */
package com.xiaomi.fido2sdk.mifido2api.common;

import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.fido2sdk.utils.FidoLogger;
import com.xiaomi.fido2sdk.utils.JsonAdapter;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fido2client端返回的数据
 */
public class MiFido2ClientResponse {

  private static final String TAG = "MiFido2ClientResponse";
  /**
   * status 客户端的错误码
   */
  public final int status;
  /**
   * fido2client返回的消息内容
   */
  public final String message;

  public final int requestId;

  /**
   * fido sdk's versionCode
   */
  public final int fidoSDKVersion;

  /**
   * 代表加密通道的sessionId
   */
  public final String encryptSession;

  /**
   * mi fido api 错误码
   */
  public final int errorCode;
  /**
   * mi fido api 错误提示
   */
  public final String errorMessage;

  /**
   * 代表历史注册用户的返回结果数组
   */
  public final JSONArray credListJson;

  public final byte[] credentialId;

  public final byte[] clientDataJson;

  public final byte[] attestationObject;

  public final byte[] keyHandle;

  public final byte[] authenticatorData;

  public final byte[] nonSupportCert;

  public final byte[] signature;

  public final byte[] userHandle;
  /**
   * AuthenticatorTransport items
   */
  public final String[] transports;

  public MiFido2ClientResponse(Intent intent, String encryptSession) {
    // Absent extras read as -1 for status and request id and as 0 for the version code.
    this.status = intent.getIntExtra(MiFido2Constants.KEY_CLIENT_STATUS, -1);
    this.requestId = intent.getIntExtra(MiFido2Constants.KEY_CLIENT_REQUEST_ID, -1);
    this.message = intent.getStringExtra(MiFido2Constants.KEY_CLIENT_MESSAGE);
    this.fidoSDKVersion = intent.getIntExtra(MiFido2Constants.KEY_CLIENT_VERSION_CODE, 0);
    this.encryptSession = encryptSession;

    // When JsonAdapter returns null, a fresh MessageData is used instead, so errorCode is 0,
    // errorMessage is "" and every array is empty rather than null.
    MessageData messageData = JsonAdapter.fromJson(message, MessageData.class);
    if (messageData == null) {
      messageData = new MessageData();
    }
    this.errorCode = messageData.errorCode;
    this.errorMessage = messageData.errorMessage;
    this.attestationObject = messageData.attestationObject;
    this.authenticatorData = messageData.authenticatorData;
    this.clientDataJson = messageData.clientDataJson;
    this.credentialId = messageData.credentialId;
    this.keyHandle = messageData.keyHandle;
    this.nonSupportCert = messageData.nonSupportCert;
    this.signature = messageData.signature;
    this.userHandle = messageData.userHandle;
    this.transports = messageData.transports;

    JSONArray credListJson = null;
    try {
      // The bytes are decoded with the platform default charset and must hold a JSON object whose
      // "credListJson" key is an array; bytes of {"credListJson":[{"id":1}]} give a one-element
      // list, while empty bytes skip parsing.
      String credListJsonStr = new String(messageData.credListJson);
      FidoLogger.i(TAG, "MiFido2ClientResponse>>>credListJsonStr=" + credListJsonStr);
      if (!TextUtils.isEmpty(credListJsonStr)) {
        credListJson = (new JSONObject(credListJsonStr)).optJSONArray("credListJson");
      }
    } catch (JSONException e) {
      FidoLogger.d(TAG, "MiFido2ClientResponse>>>", e);
    }
    // The field is never null, so appendCredList and callers can use it without checks.
    this.credListJson = credListJson != null ? credListJson : new JSONArray();
  }

  /**
   * Appends each element of historyCredList to the end of this list in its given order; null or
   * empty input does nothing, and an element that fails to read is logged and skipped. If each new
   * page calls this with the previous page's merged list, pages A, B, C end as C, B, A.
   */
  public void appendCredList(JSONArray historyCredList) {
    if (historyCredList == null || historyCredList.length() == 0) {
      return;
    }
    for (int i = 0; i < historyCredList.length(); i++) {
      try {
        this.credListJson.put(historyCredList.get(i));
      } catch (JSONException e) {
        FidoLogger.d(TAG, "appendCredList>>>", e);
      }
    }
  }

  @Override
  public String toString() {
    return "MiFido2ClientResponse{" +
        "status=" + status +
        ", message='" + message + '\'' +
        ", requestId=" + requestId +
        ", fidoSDKVersion=" + fidoSDKVersion +
        ", encryptSession='" + encryptSession + '\'' +
        ", errorCode=" + errorCode +
        ", errorMessage='" + errorMessage + '\'' +
        ", credListJson=" + credListJson +
        ", credentialId=" + Arrays.toString(credentialId) +
        ", clientDataJson=" + Arrays.toString(clientDataJson) +
        ", attestationObject=" + Arrays.toString(attestationObject) +
        ", keyHandle=" + Arrays.toString(keyHandle) +
        ", nonSupportCert=" + Arrays.toString(nonSupportCert) +
        ", authenticatorData=" + Arrays.toString(authenticatorData) +
        ", signature=" + Arrays.toString(signature) +
        ", userHandle=" + Arrays.toString(userHandle) +
        ", transports=" + Arrays.toString(transports) +
        '}';
  }

  /**
   * Every field has a non-null default, so a missing or unparsable message still yields usable
   * values.
   */
  private static class MessageData {
    public int errorCode = 0;
    public String errorMessage = "";
    public byte[] credListJson = new byte[0];

    public byte[] credentialId = new byte[0];
    public byte[] clientDataJson = new byte[0];

    public byte[] attestationObject = new byte[0];
    public byte[] keyHandle = new byte[0];
    public byte[] nonSupportCert = new byte[0];

    public byte[] authenticatorData = new byte[0];
    public byte[] signature = new byte[0];
    public byte[] userHandle = new byte[0];
    public String[] transports = new String[0];
  }

}
