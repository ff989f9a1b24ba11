package app.threading;

import java.util.concurrent.Executor;

/**
 * An Executor that also answers hasPendingTasks, like the library's SerialExecutor, which
 * TaskExecutors returns for disk IO work.
 */
public interface TaskExecutor extends Executor {
    boolean hasPendingTasks();
}
