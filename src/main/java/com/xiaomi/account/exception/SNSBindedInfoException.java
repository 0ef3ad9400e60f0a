/*
 * Checked exception that carries only the message string passed in by the caller.
 */
package com.xiaomi.account.exception;

public class SNSBindedInfoException extends Exception {
  public SNSBindedInfoException(String message) {
    super(message);
  }
}
