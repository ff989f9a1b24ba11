/*
 * Contract for obtaining main-thread, disk-IO and coroutine executors; executeOnDiskIO forwards to
 * whatever getDiskIOExecutor returns.
 */
package app.threading;

import androidx.work.impl.utils.SerialExecutor;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;

public interface TaskExecutors {
    default void executeOnDiskIO(Runnable runnable) {
        getDiskIOExecutor().execute(runnable);
    }

    Executor getMainThreadExecutor();

    SerialExecutor getDiskIOExecutor();

    CoroutineDispatcher getDispatcher();
}
