/*
 * Loads a string resource through the application context and decodes it with StringDecoder,
 * returning null instead of decoding for non-positive ids or empty raw strings.
 */
package com.xiaomi.account;

import android.text.TextUtils;

import account.cloud.AppContextHolder;
import resources.StringLoader;
import util.StringDecoder;

public abstract class ResourceStringUtils {
   public static String getDecodedString(int resId) {
      // Ids of 0 or below skip loading entirely.
      if (resId > 0) {
         String raw = getRawString(resId);
         String decoded;
         if (TextUtils.isEmpty(raw)) {
            decoded = null;
         } else {
            decoded = StringDecoder.decode(raw);
         }

         return decoded;
      } else {
         return null;
      }
   }

   public static String getRawString(int resId) {
      return StringLoader.load(AppContextHolder.getApplication(), resId);
   }
}
