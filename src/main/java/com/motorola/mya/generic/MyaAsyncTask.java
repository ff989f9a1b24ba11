/*
 * Base for a one-shot background task: a subclass supplies call(), execute hands this object to
 * its own MyaTaskExecutor as both the work and the callback, and onComplete then runs on the main
 * thread and drops the executor.
 */
package com.motorola.mya.generic;

import java.util.concurrent.Callable;

public abstract class MyaAsyncTask implements Callable, MyaTaskExecutor.Callback {

    private final String TAG = MyaAsyncTask.class.getSimpleName();
    private MyaTaskExecutor myaTaskExecutor = new MyaTaskExecutor();

    public void execute() {
        myaTaskExecutor.executeAsync(this, this);
    }

    @Override
    public void onComplete(Object result) {
        //null the reference after completing the execution
        Logger.d(TAG, "Completed executing MyaAsyncTask");
        myaTaskExecutor = null;
    }
}
