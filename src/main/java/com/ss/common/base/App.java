/*
 * Publishes the running Application and a main-thread Executor as static fields, both null until
 * onCreate runs.
 */
package com.ss.common.base;

import android.app.Application;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

public class App extends Application {

    public static App app;
    /**
     * Runs its tasks on the main thread.
     */
    public static Executor mainExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        mainExecutor = ContextCompat.getMainExecutor(this);
    }
}
