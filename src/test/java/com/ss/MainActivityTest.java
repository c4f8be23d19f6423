/*
 * Starts MainActivity under Robolectric and checks that App and AppActivity publish their
 * instances. It also checks that an observer added twice gets a delivered result once.
 */
package com.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ss.common.base.App;
import com.ss.common.base.LifecycleObserverAdapter;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsUnderTheManifestAndHandsEachResultToAnObserverAddedTwiceOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(RuntimeEnvironment.getApplication(), App.app);
        assertSame(activity, AppActivity.getContext());

        int[] results = {0};
        LifecycleObserverAdapter observer = new LifecycleObserverAdapter() {
            @Override
            public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
                results[0]++;
            }
        };
        activity.addObserver(observer);
        // This second add is ignored because addObserver checks contains first, so the count below
        // stays 1 rather than 2.
        activity.addObserver(observer);
        Intent request = new Intent("com.ss.ANY");
        // receiveResult matches the intent against ones started for a result, so the request is
        // started first, with request code 7.
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals(1, results[0]);
    }
}
