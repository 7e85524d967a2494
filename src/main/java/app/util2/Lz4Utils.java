/*
 * Compresses bytes with LZ4 using the fastest available implementation, in either fast or
 * high-compression mode.
 */
package app.util2;

import net.jpountz.lz4.LZ4Factory;

public class Lz4Utils {

  public static byte[] compress(byte[] data) {
    return LZ4Factory.fastestInstance().fastCompressor().compress(data);
  }

  public static byte[] compressWithLevel(byte[] data, int level) {
    return LZ4Factory.fastestInstance().highCompressor(level).compress(data);
  }
}
