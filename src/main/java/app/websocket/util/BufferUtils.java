/*
 * Static ByteBuffer helpers: an empty buffer, and transfer, which copies as many remaining bytes
 * as fit from one buffer into another.
 */
package app.websocket.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BufferUtils {
    private BufferUtils() {
    }

    public static ByteBuffer emptyBuffer() {
        return ByteBuffer.allocate(0);
    }

    public static int transfer(ByteBuffer from, ByteBuffer to) {
        if (from != null && to != null) {
            // Example: from has 10 remaining and to has 4; the limit is cut to position plus 4, 4
            // bytes are copied, the limit is restored and 4 is returned.
            int max = from.remaining();
            int rem = to.remaining();
            if (max > rem) {
                max = Math.min(max, rem);
                int limit = from.limit();
                ((Buffer) from).limit(from.position() + max);
                to.put(from);
                ((Buffer) from).limit(limit);
                return max;
            } else {
                to.put(from);
                return max;
            }
        } else {
            // Either buffer null fails before any bytes move.
            throw new IllegalArgumentException();
        }
    }
}
