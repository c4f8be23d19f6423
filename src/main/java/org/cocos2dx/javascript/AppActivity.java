package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ss.common.base.ILifecycleObserver;
import com.ss.common.base.functions.NativeHelper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. Functions reach it through getContext() and hang their result and destroy
 * handling on it as observers.
 */
public class AppActivity extends Cocos2dxActivity {

    private static AppActivity context;

    private final List<ILifecycleObserver> observers = new ArrayList<ILifecycleObserver>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AppActivity getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * An observer that is already added is kept once, so it sees each result once.
     */
    public void addObserver(ILifecycleObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ILifecycleObserver observer : new ArrayList<ILifecycleObserver>(observers)) {
            observer.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ILifecycleObserver observer : new ArrayList<ILifecycleObserver>(observers)) {
            observer.onDestroy(this);
        }
    }

    public void runOnUIThreadDelay(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * The platform's exit.
     */
    public void onExit() {
        NativeHelper.exitApp();
    }
}
