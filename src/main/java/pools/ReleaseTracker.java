package pools;

/**
 * A helper class for an object pool to keep track of whether the object is currently in the pool
 * or not. To actually enable keeping track of the release, the pool needs to mark the tracker.
 */
public abstract class ReleaseTracker {
    /**
     * The private constructor allows only nested subclasses, so TrackerImpl is the only
     * implementation.
     */
    private ReleaseTracker() {

    }

    public static ReleaseTracker createTracker() {
        return new TrackerImpl();
    }

    /**
     * Sets or unsets the {@code released} flag.
     */
    abstract void setReleased(boolean released);

    /**
     * Throws {@link IllegalStateException} if the {@code released} flag is set.
     */
    public abstract void checkNotReleased();

    private static class TrackerImpl extends ReleaseTracker {
        /**
         * Volatile so that a release on one thread is seen by checkNotReleased on another.
         */
        private volatile boolean released;

        @Override
        public void setReleased(boolean released) {
            this.released = released;
        }

        public void checkNotReleased() {
            if(released){
                throw new IllegalStateException("Already released");
            }
        }
    }
}
