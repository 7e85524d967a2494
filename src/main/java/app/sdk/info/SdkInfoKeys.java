/*
 * Collects the string keys under which SDK, device, app, network and timing fields are stored in a
 * key-value map. Only the key names are defined here. Each one is a compile-time constant, so
 * callers inline the literal and must be recompiled if a value changes.
 */
package app.sdk.info;

public class SdkInfoKeys {
  public static final String SDK_VERSION_KEY = "sdk_version";
  public static final String SDK_VERSION_NAME_KEY = "sdk_version_name";
  public static final String DEVICE_ID_KEY = "device_id";
  public static final String TLOG_ID_KEY = "t_log_id";
  public static final String VERSION_KEY = "version";
  public static final String DV_KEY = "dv";
  public static final String MD_KEY = "md";
  public static final String CPU_KEY = "cpu";
  public static final String APP_PACKAGE_NAME_KEY = "app_package_name";
  public static final String APP_VERSION_KEY = "app_version";
  public static final String NETWORK_TYPE_KEY = "network_type";
  public static final String MOBILE_TYPE_KEY = "mobile_type";
  public static final String OS_KEY = "os";
  public static final String SV_KEY = "sv";
  public static final String RAM_KEY = "ram";
  public static final String ROM_KEY = "rom";
  public static final String TIME_KEY = "time";
}
