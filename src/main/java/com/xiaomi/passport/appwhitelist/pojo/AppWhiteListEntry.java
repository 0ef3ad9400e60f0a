package com.xiaomi.passport.appwhitelist.pojo;

/**
 * One app of the white list: its package, the signatures it may be signed with and the service ids
 * it may ask for ("any" first allows all).
 */
public class AppWhiteListEntry {
    public String packageName;
    public AppSignatureHash[] signatureHashes;
    public String[] sids;
}
