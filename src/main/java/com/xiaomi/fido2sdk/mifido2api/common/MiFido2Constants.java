/*
 * Holds the strings that address the FIDO2 client: an action and a package used by both bind
 * Intents, two MIME types that pick the public or the privileged service, and the Intent extra
 * keys shared by requests and responses.
 */
package com.xiaomi.fido2sdk.mifido2api.common;

/**
 * fido client 常量
 */
public class MiFido2Constants {
  /** fido sdk 交互接口名 */
  public static final String FIDO_CLIENT_OPERATION_ACTION = "org.braderix.aidl.FIDO_OPERATION";
  /** fido 应用包名 */
  public static final String FIDO_CLIENT_PACKAGE_NAME = "com.fido.asm";


  /**
   * 普通操作服务的 mime 类型
   */
  public static final String FIDO_CLIENT_PUBLIC_OPERATION_TYPE = "application/fido.fido2_client+json";

  /**
   * 特权操作服务的 mime 类型
   */
  public static final String FIDO_CLIENT_PRIVILEGE_OPERATION_TYPE = "application/fido.fido2_privileged+json";

  /**
   * Requests write message, operation and requestid; responses are read through status, requestid,
   * message and versionCode.
   */
  public static final String KEY_CLIENT_STATUS = "status";
  public static final String KEY_CLIENT_REQUEST_ID = "requestid";
  public static final String KEY_CLIENT_MESSAGE = "message";
  public static final String KEY_CLIENT_VERSION_CODE = "versionCode";
  public static final String KEY_CLIENT_OPERATION = "operation";
}
