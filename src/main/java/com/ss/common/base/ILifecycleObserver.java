package com.ss.common.base;

import android.app.Activity;
import android.content.Intent;

/**
 * Receives AppActivity's activity results and its destroy.
 */
public interface ILifecycleObserver {

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy(Activity activity);
}
