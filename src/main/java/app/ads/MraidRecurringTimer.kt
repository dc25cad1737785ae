/*
 * Repeats a settable Runnable on a coroutine loop: schedule and start launch a loop that waits
 * intervalMillis (200 ms by default) and then runs the current task, until cancel or pause stops
 * it; exceptions escaping the loop go to ErrorLogger.
 */
package app.ads

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/* Default: repeat every 200ms. */

internal class MraidRecurringTimer(
    private val handler: Handler = Handler(Looper.getMainLooper()),
    private val intervalMillis: Long = 200L,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob()),
) : TimerControl {
    private var task: Runnable? = null
    private var job: Job? = null

    companion object

    /* Starts the recurring loop. */
    override fun schedule() = launchLoop()

    override fun cancel() = cancelJob()

    /**
     * Pause stops the loop, then posts the task once to the handler, so it runs one more time on
     * the handler's thread.
     */
    override fun pause() {
        cancelJob()
        task?.let { handler.post(it) }
    }

    override fun start() = schedule()

    override fun setTask(runnable: Runnable) {
        task = runnable
    }

    /* Runs the task after each interval, until cancelled. */
    fun launchLoop(): Unit {
        // Cancelling the previous job first stops an earlier loop from running alongside the new
        // one.
        cancelJob()
        job =
            scope.launch(ErrorLogger(CoroutineExceptionHandler)) {
                while (isActive) {
                    delay(intervalMillis)
                    // The task is read on each pass, so setTask takes effect on the next tick; a
                    // null task skips the tick.
                    task?.run()
                }
            }
    }

    fun cancelJob() {
        job?.cancel()
    }
}
