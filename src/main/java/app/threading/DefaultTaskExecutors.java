/*
 * Supplies callers with three executors through TaskExecutors: a main-thread executor, a serial
 * disk-IO executor, and a coroutine dispatcher built on that same serial executor. Because the
 * dispatcher and disk IO share one queue, a coroutine dispatched here and a Runnable from
 * executeOnDiskIO run one after another, never at once.
 */
package app.threading;

import androidx.work.impl.utils.SerialExecutor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * All disk IO and dispatcher work goes through one SerialExecutor that wraps the executor
 * passed in.
 */
public class DefaultTaskExecutors implements TaskExecutors {
    /**
     * Bound to the main looper whatever thread constructs this object, so posted tasks run on the
     * main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Posts every task to the main looper.
    private final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            DefaultTaskExecutors.this.mainHandler.post(runnable);
        }
    };
    private final SerialExecutor diskIOExecutor;
    private final CoroutineDispatcher dispatcher;

    public DefaultTaskExecutors(Executor executor) {
        // The wrapped executor may use many threads, but SerialExecutor hands it the next task
        // only after the previous one finishes.
        SerialExecutor taskExecutor = new SerialExecutor(executor);
        this.diskIOExecutor = taskExecutor;
        this.dispatcher = ExecutorsKt.from(taskExecutor);
    }

    @Override
    public Executor getMainThreadExecutor() {
        return this.mainThreadExecutor;
    }

    @Override
    public CoroutineDispatcher getDispatcher() {
        return this.dispatcher;
    }

    @Override
    public SerialExecutor getDiskIOExecutor() {
        return this.diskIOExecutor;
    }
}
