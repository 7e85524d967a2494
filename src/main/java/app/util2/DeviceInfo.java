/*
 * Reports the system language tag, a fixed platform name and the OS release string.
 */
package app.util2;

import android.os.Build;

public class DeviceInfo {

  /**
   * The system language as a tag such as "zh-CN" or "en-US".
   */
  public static String getLanguage() {
    return SystemUtils.getLocale().toLanguageTag();
  }

  public static String getPlatform() {
    return "Android";
  }

  public static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }
}
