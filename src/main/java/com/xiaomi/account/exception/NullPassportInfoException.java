/*
 * Checked exception whose message is always the fixed text "null passport info".
 */
package com.xiaomi.account.exception;

public class NullPassportInfoException extends Exception {
  public NullPassportInfoException() {
    super("null passport info");
  }
}
