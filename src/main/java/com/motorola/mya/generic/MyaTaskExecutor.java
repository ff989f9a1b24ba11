package com.motorola.mya.generic;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each instance is meant for a single task. It shuts down after the first task ends, and later
 * calls only log an error.
 */
public class MyaTaskExecutor {
    private final String TAG = MyaTaskExecutor.class.getSimpleName();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Callback<R> {
        void onComplete(R result);
    }

    public <R> void executeAsync(Callable<R> callable, Callback<R> callback) {
        if (!executor.isShutdown() && !executor.isTerminated()) {
            executor.execute(() -> {
                try {
                    Logger.d(TAG, "Executing the task in background thread");
                    final R result = callable.call();
                    // Posted to the main looper, so onComplete always runs on the main thread.
                    handler.post(() -> callback.onComplete(result));
                    Logger.d(TAG, "Shutting down the executor on completion of task execution");
                    executor.shutdown();
                } catch (Exception e) {
                    // A task whose call() throws completes with a null result.
                    e.printStackTrace();
                    handler.post(() -> callback.onComplete(null));
                    executor.shutdown();
                }
            });
        } else {
            Logger.e(TAG, "Cannot execute since executor is shutdown");
        }
    }
}
