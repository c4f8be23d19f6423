/*
 * Implements both ILifecycleObserver callbacks as empty methods, so a subclass overrides only the
 * one it needs.
 */
package com.ss.common.base;

import android.app.Activity;
import android.content.Intent;

public class LifecycleObserverAdapter implements ILifecycleObserver {

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
