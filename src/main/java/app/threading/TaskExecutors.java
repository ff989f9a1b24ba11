package app.threading;

import java.util.concurrent.Executor;

import dispatch.TaskDispatcher;

public interface TaskExecutors {
    /**
     * Fetches the executor on every call, so an overriding getDiskIOExecutor takes effect here
     * too.
     */
    default void executeOnDiskIO(Runnable runnable) {
        getDiskIOExecutor().execute(runnable);
    }

    Executor getMainThreadExecutor();

    TaskExecutor getDiskIOExecutor();

    TaskDispatcher getDispatcher();
}
