/*
 * Carries one request's message body, encrypt session id and operation type; the proxies read it
 * to fill the request Intent and pass the session on to each parsed response.
 */
package com.xiaomi.fido2sdk.mifido2api.common;

import com.xiaomi.fido2sdk.mifido2api.MiFido2Api;

/**
 * 封装一次 fido2 client 操作请求的信息
 */
public class RequestClientOperationInfo {
  /**
   * 请求的消息体
   */
  public final String clientMessage;
  /**
   * 加密通道的sessionId
   */
  public final String encryptSession;
  /**
   * 当前 fido 操作类型
   */
  public final MiFido2Api.OperationType operationType;
  /**
   * fido2 client端的 request id
   */
  public int requestId;

  /**
   * requestId is not set here and stays 0 until assigned; whatever value it holds is sent with the
   * request.
   */
  public RequestClientOperationInfo(String clientMessage, String encryptSession, MiFido2Api.OperationType operationType) {
    this.clientMessage = clientMessage;
    this.encryptSession = encryptSession;
    this.operationType = operationType;
  }

  @Override
  public String toString() {
    return "RequestClientOperationInfo{" +
        "clientMessage=" + clientMessage +
        ", encryptSession=" + encryptSession +
        ", operationType=" + operationType +
        ", requestId=" + requestId +
        '}';
  }
}
