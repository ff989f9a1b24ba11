package app.concurrent

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's shared executors. Background work may block (a service bind waits up to a minute),
 * so it gets a pool of threads; disk and package loading run one at a time.
 */
object AppExecutors {
    val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

    val ioExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /** Runs [block] on the main thread. */
    fun main(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
