/*
 * Locale lookup and MD5 hex hashing helpers.
 */
package app.util2;

import android.os.Build;
import android.os.LocaleList;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SystemUtils {
  public static Locale getLocale() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // From Android N onward, takes the first of the user's preferred locales.
      return LocaleList.getDefault().get(0);
    } else {
      return Locale.getDefault();
    }
  }

  private static String toHex(MessageDigest digest) {
    StringBuilder sb = new StringBuilder();
    for (byte b : digest.digest()) {
      // Writes the high nibble then the low one, each masked to 0..15, so every byte gives two
      // lowercase digits: 0x0A gives "0a" and -1 gives "ff".
      sb.append(Integer.toHexString((b >> 4) & 0xf));
      sb.append(Integer.toHexString(b & 0xf));
    }
    return sb.toString();
  }

  public static String md5(byte[] buffer) {
    try {
      MessageDigest digester = MessageDigest.getInstance("MD5");
      digester.update(buffer);
      return toHex(digester);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    // Returned only if MD5 is unavailable.
    return "";
  }
}
