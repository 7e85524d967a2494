/*
 * Holds the SDK version string as a compile-time constant, which callers inline.
 */
package app.sdk.info;

public class SdkVersion {
  public static final String SDK_VERSION = "1.0.1";
}
