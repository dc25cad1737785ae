/*
 * Abstract hooks for release, acquire and close events, all without arguments.
 */
package buffer.pool;

public abstract class PoolCallback {
    public abstract void onRelease();

    public abstract void onAcquire();

    public abstract void onClose();
}
