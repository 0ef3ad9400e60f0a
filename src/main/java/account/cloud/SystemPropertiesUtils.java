/*
 * Thin static wrappers over android.os.SystemProperties lookups; the one-argument getProperty
 * passes null as the default value.
 */
package account.cloud;

import android.os.SystemProperties;

public abstract class SystemPropertiesUtils {
    public static String getProperty(String propertyName) {
      return getProperty(propertyName, null);
   }

   public static String getProperty(String propertyName, String defaultValue) {
      return SystemProperties.get(propertyName, defaultValue);
   }

   public static int getIntProperty(String propertyName, int defaultValue) {
      return SystemProperties.getInt(propertyName, defaultValue);
   }
}
