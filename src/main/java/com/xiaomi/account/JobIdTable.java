/*
 * Distinct integer job ids: 16, 32, 48, 64 and 80.
 */
package com.xiaomi.account;

public class JobIdTable {
    public static final int  GET_CLOUD_COUNTRY_CODE_PERIODIC_JOB_ID = 1 << 4;

    public static final int  GET_CLOUD_COUNTRY_CODE_IMMEDIATE_JOB_ID = 1 << 5;

    public static final int  GET_MI_MOVER_JOB_ID = 3 << 4;

    public static final int  GET_PUSH_CONFIGS_PERIODIC_JOB_ID = 1 << 6;

    public static final int LOGIN_REMINDER_PUSH_JOB_ID = 5 << 4;

}
