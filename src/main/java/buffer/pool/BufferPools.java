package buffer.pool;

import io.ktor.utils.io.pool.c;
import io.ktor.utils.io.pool.e;

/**
 * Both pools are built once when the class loads; only largePool has an accessor.
 */
public abstract class BufferPools {
    private static final e smallPool = new c(4096, 4096);
    private static final e largePool = new c(
            2048,
            65535);

    public static e getLargePool() {
        return largePool;
    }
}
