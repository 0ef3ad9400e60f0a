/*
 * Relative path constants, with the log path nested as "dump/log".
 */
package com.xiaomi.account;

public class DumpFileConstants {
    public final static String DUMP_FILE_PATH = "dump";
    public final static String DUMP_FILE_LOG_PATH = DUMP_FILE_PATH + "/log";
}
