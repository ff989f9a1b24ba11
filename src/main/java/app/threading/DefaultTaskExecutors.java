package app.threading;

import executors.DelegatingTaskExecutor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import dispatch.ExecutorDispatchers;
import dispatch.TaskDispatcher;

/**
 * All disk IO and dispatcher work goes through one DelegatingTaskExecutor that wraps the executor
 * passed in.
 */
public class DefaultTaskExecutors implements TaskExecutors {
    /**
     * Handler bound to the main looper, so posted tasks run on the main thread one at a time, in
     * post order.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Posts every task to the main looper.
    private final Executor mainThreadExecutor = new Executor() {
        @Override // java.util.concurrent.Executor
        public void execute(Runnable runnable) {
            DefaultTaskExecutors.this.mainHandler.post(runnable);
        }
    };
    private final DelegatingTaskExecutor diskIOExecutor;
    private final TaskDispatcher dispatcher;

    public DefaultTaskExecutors(Executor executor) {
        DelegatingTaskExecutor taskExecutor = new DelegatingTaskExecutor(executor);
        this.diskIOExecutor = taskExecutor;
        this.dispatcher = ExecutorDispatchers.fromExecutor(taskExecutor);
    }

    @Override // app.threading.TaskExecutors
    public Executor getMainThreadExecutor() {
        return this.mainThreadExecutor;
    }

    @Override // app.threading.TaskExecutors
    public TaskDispatcher getDispatcher() {
        return this.dispatcher;
    }

    @Override // app.threading.TaskExecutors
    public DelegatingTaskExecutor getDiskIOExecutor() {
        return this.diskIOExecutor;
    }
}
