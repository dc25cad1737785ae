/*
 * Keeps two static pools of direct byte buffers, built with different arguments; only the larger
 * one is reachable through a getter.
 */
package buffer.pool;

import io.ktor.utils.io.pool.DirectByteBufferPool;
import io.ktor.utils.io.pool.ObjectPool;

public abstract class BufferPools {
    private static final ObjectPool smallPool = new DirectByteBufferPool(4096, 4096);
    private static final ObjectPool largePool = new DirectByteBufferPool(
            2048,
            65535);

    public static ObjectPool getLargePool() {
        return largePool;
    }
}
