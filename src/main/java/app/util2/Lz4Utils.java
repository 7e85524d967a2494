package app.util2;

import com.tds.lz4.j;

public class Lz4Utils {

  public static byte[] compress(byte[] data) {
    return j.e().c().f(data);
  }

  /**
   * The level is passed straight through with no range check here.
   */
  public static byte[] compressWithLevel(byte[] data, int level) {
    return j.e().d().f(data, level);
  }
}
