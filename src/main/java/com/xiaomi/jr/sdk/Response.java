/*
 * The parsed server reply: a success flag, a code, an error message, and the entry, which stays
 * null if parsing stopped early.
 */
package com.xiaomi.jr.sdk;

public class Response {
    public boolean result;
    public int code;
    public String message;
    public EntryInfo entryInfo;

    @Override
    public String toString() {
        return "Response{" +
                "result=" + result +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", entryInfo=" + entryInfo +
                '}';
    }
}
