/*
 * Builds object pools that wrap an androidx Pools.Pool in PoolWrapper. On acquire the wrapper
 * takes a pooled object or, when the inner pool is empty, makes one with the Factory. On release
 * it runs the Cleaner and then offers the object back. Poolable objects also have their
 * ReleaseTracker flipped on each acquire and release. createPool uses a no-op cleaner,
 * createListPool makes ArrayLists and clears them on release, and createDefaultPool is a list pool
 * holding up to 20.
 */
package pools;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory methods to create various types of pools.
 */
public abstract class ObjectPools {
    /**
     * Pooled objects implementing this interface get their {@link ReleaseTracker} marked as not
     * released when the pool hands them out and as released when they are given back.
     */
    public interface Poolable {
        ReleaseTracker getTracker();
    }

    public interface Cleaner {
        /**
         * Called when an object is released back to the pool.
         *
         * @param instance the object to be cleaned up
         */
        void clean(Object instance);
    }

    public interface Factory {
        Object create();
    }

    /**
     * One shared cleaner for pools whose objects need no reset.
     */
    private static final Cleaner noOpCleaner = new Cleaner() {
        @Override
        public void clean(Object instance) {
            // no-op.
        }
    };

    private static Pools.Pool withNoOpCleaner(Pools.Pool pool, Factory factory) {
        return newPool(pool, factory, getNoOpCleaner());
    }

    private static Pools.Pool newPool(Pools.Pool pool, Factory factory, Cleaner cleaner) {
        return new PoolWrapper(pool, factory, cleaner);
    }

    private static Cleaner getNoOpCleaner() {
        return noOpCleaner;
    }

    public static Pools.Pool createPool(
            int capacity,
            ObjectPools.Factory factory) {
        // SynchronizedPool guards acquire and release with a lock.
        return withNoOpCleaner(new Pools.SynchronizedPool<>(capacity), factory);
    }

    public static Pools.Pool createDefaultPool() {
        return createListPool(20);
    }

    public static Pools.Pool createListPool(final int capacity) {
        return newPool(
                new Pools.SynchronizedPool<>(capacity),
                new ObjectPools.Factory() {
                    @Override
                    public Object create() {
                        return new ArrayList<>();
                    }
                },
                new ObjectPools.Cleaner() {
                    @Override
                    public void clean(Object instance) {
                        clearList((List<?>) instance);
                    }

                    public <T> void clearList(List<? extends T> list) {
                        list.clear();
                    }
                });
    }

    private static final class PoolWrapper implements Pools.Pool {
        private final Pools.Pool pool;
        private final Factory factory;
        private final Cleaner cleaner;

        PoolWrapper(Pools.Pool pool, Factory factory, Cleaner cleaner) {
            this.pool = pool;
            this.factory = factory;
            this.cleaner = cleaner;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object acquire() {
            // The inner pool returns null when empty, and the factory then builds a new object, so
            // capacity bounds only how many idle objects are kept, not how many are handed out.
            Object instance = pool.acquire();
            if (instance == null) {
                instance = factory.create();
                // Builds the log message only when verbose logging is enabled for the FactoryPools
                // tag.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + instance.getClass());
                }
            }
            if (instance instanceof Poolable) {
                ((Poolable) instance).getTracker().setReleased(false);
            }
            return instance;
        }

        @Override
        public boolean release(Object instance) {
            // The tracker is set and the cleaner runs before the inner pool is asked. So when
            // release returns false because the pool is full, the object is still already cleared.
            // A second release of an instance already in the pool throws from the inner pool.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getTracker().setReleased(true);
            }
            cleaner.clean(instance);
            return pool.release(instance);
        }
    }
}
