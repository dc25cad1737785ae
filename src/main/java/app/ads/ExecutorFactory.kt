/*
 * Builds executors whose core threads are all started at creation: a fixed-size pool that takes
 * queued work in priority order, and a scheduled pool whose threads are named with a prefix plus a
 * running number.
 */
package app.ads

import java.util.concurrent.ExecutorService
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

internal object ExecutorFactory {
    /* Helper: fixed-size thread pool on a PriorityBlockingQueue */
    @JvmStatic
    fun newPriorityThreadPool(
        threads: Int,
        keepAliveTime: Long = 10L,
        timeUnit: TimeUnit = TimeUnit.SECONDS,
    ): ExecutorService {
        // PriorityBlockingQueue orders by natural ordering, so queued Runnables must be Comparable
        // or the insert throws ClassCastException.
        val q = PriorityBlockingQueue<Runnable>()
        val exec = ThreadPoolExecutor(threads, threads, keepAliveTime, timeUnit, q)
        // With every core thread already running, even the first task goes straight into the
        // queue.
        exec.prestartAllCoreThreads()
        return exec
    }

    /* Helper: scheduled executor with named threads */
    @JvmStatic
    fun newScheduledThreadPool(
        threads: Int = 2,
        threadPrefix: String = "CBAsync-",
    ): ScheduledExecutorService {
        val factory = NamedThreadFactory(threadPrefix)
        val exec = ScheduledThreadPoolExecutor(threads, factory)
        exec.prestartAllCoreThreads()
        return exec
    }

    /* Simple thread factory naming threads with the prefix and a running number */
    internal class NamedThreadFactory(
        private val prefix: String,
    ) : ThreadFactory {
        private val counter = AtomicInteger(1)

        /**
         * With the default prefix, threads are named CBAsync-1, CBAsync-2, and so on.
         */
        override fun newThread(r: Runnable): Thread = Thread(r, "$prefix${counter.getAndIncrement()}")
    }
}
