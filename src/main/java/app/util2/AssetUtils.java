/*
 * Reads a bundled asset file as text.
 */
package app.util2;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetUtils {
  public static String readAssetText(Context context, String filePath) {
    StringBuilder sb = new StringBuilder();

    AssetManager am = context.getAssets();
    try (BufferedReader reader = new BufferedReader(
        new InputStreamReader(am.open(filePath)))) {
      String line;
      while ((line = reader.readLine()) != null) {
        // Line breaks are dropped, so two lines "a" and "b" come back as "ab".
        sb.append(line);
      }
    } catch (IOException e) {
      // Errors are printed, not thrown; the text read so far, possibly empty, is returned.
      e.printStackTrace();
    }

    return sb.toString();
  }
}
