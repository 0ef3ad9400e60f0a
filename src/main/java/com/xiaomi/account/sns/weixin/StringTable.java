/*
 * A static string map; lookup returns the entry for a key, or null if absent.
 */
package com.xiaomi.account.sns.weixin;

import java.util.HashMap;
import java.util.Map;

public abstract class StringTable {
	public static final Map<String, String> entries = new HashMap<String, String>();

	public static String lookup(String key) {
		return entries.get(key);
	}
}
