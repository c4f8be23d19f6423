/*
 * Follows AdmobFunction's ad cycle through the admobEvent scripts it sends, with isReady tracking
 * whether a loaded ad is held. init loads an ad, and show opens it, rewards, closes and loads the
 * next one. The tests also cover a show before loading ends, a load with no active network, and
 * the ad being cleared when the activity is destroyed.
 */
package com.ss.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ss.JsBridge;
import com.ss.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdmobFunctionTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        JsBridge.idle(0);
        JsBridge.take();
    }

    private static List<String> events(String... names) {
        return Arrays.stream(names).map(name -> "window.jsb_callbacks.admobEvent('" + name + "')").toList();
    }

    @Test
    public void aLoadedAdShowsRewardsClosesAndTheNextOneLoads() {
        AdmobFunction.init();
        JsBridge.idle(0);
        assertEquals(events("load.success"), JsBridge.take());
        assertTrue(AdmobFunction.isReady());

        AdmobFunction.show();
        // isReady is already false straight after show, before the looper runs any event.
        assertFalse(AdmobFunction.isReady());
        JsBridge.idle(0);
        assertEquals(events("open.success", "reward", "close", "load.success"), JsBridge.take());
        assertTrue(AdmobFunction.isReady());
    }

    @Test
    public void showBeforeLoadFailsAndNoNetworkFailsTheLoad() {
        AdmobFunction.init();
        // Only the initialization answer runs: the new ad is still loading.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Showing now sends open.fail, and the pending load still sends load.success afterwards.
        AdmobFunction.show();
        JsBridge.idle(0);
        assertEquals(events("open.fail", "load.success"), JsBridge.take());

        ConnectivityManager manager = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next init's load fails and leaves no ready ad.
        shadowOf(manager).setActiveNetworkInfo(null);
        AdmobFunction.init();
        JsBridge.idle(0);
        assertEquals(events("load.fail"), JsBridge.take());
        assertFalse(AdmobFunction.isReady());
    }

    @Test
    public void destroyingTheActivityClearsTheAd() {
        AdmobFunction.init();
        JsBridge.idle(0);
        assertTrue(AdmobFunction.isReady());
        // Destroying the activity on its own is enough to make isReady false.
        controller.pause().stop().destroy();
        assertFalse(AdmobFunction.isReady());
    }
}
