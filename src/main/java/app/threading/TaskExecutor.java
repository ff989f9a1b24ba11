package app.threading;

import java.util.concurrent.Executor;

/**
 * An Executor that also answers hasPendingTasks; TaskExecutors returns this type for disk IO work.
 */
public interface TaskExecutor extends Executor {
    boolean hasPendingTasks();
}
