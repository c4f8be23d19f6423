/*
 * Checks the scripts GooglePlay sends through window.jsb_callbacks.googlePlayEvent, each one an
 * event name plus a JSON or empty detail. The update test runs check, start and complete as one
 * ordered sequence. It raises the static AppUpdateManager.newestVersionCode to make an update
 * available. openReview is checked only through its log line.
 */
package com.ss.common.base.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.ss.JsBridge;
import com.ss.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs startup tasks, then drops their scripts so each test sees only its own events.
        JsBridge.idle(0);
        JsBridge.take();
    }

    private static String event(String name, String detail) {
        return "window.jsb_callbacks.googlePlayEvent('" + name + "', '" + detail + "')";
    }

    private static String progress(int status, long downloaded) {
        return event("update.progress", "{\"status\":" + status + ",\"error\":0,\"downloaded\":" + downloaded + ",\"total\":1048576}");
    }

    private static List<String> events() {
        JsBridge.idle(0);
        return JsBridge.take();
    }

    /** One sequence: GooglePlay keeps its update manager and the allowed update for the whole run. */
    @Test
    public void checkStartAndCompleteAnUpdate() {
        try {
            // With newestVersionCode at its default the check reports availability 1 and sends no
            // available or allowed event, so startUpdate then sends nothing.
            GooglePlay.checkUpdate(false);
            assertEquals(List.of(event("update.checksuccess", "{\"status\":0,\"availability\":1,\"versionCode\":1,\"packageName\":\"com.ss\"}")), events());
            GooglePlay.startUpdate();
            assertEquals(List.of(), events());

            // Raising the newest version to 2 makes the next check report availability 2 and add
            // checkavailable and checkallowed.
            AppUpdateManager.newestVersionCode = 2;
            GooglePlay.checkUpdate(false);
            assertEquals(List.of(event("update.checksuccess", "{\"status\":0,\"availability\":2,\"versionCode\":2,\"packageName\":\"com.ss\"}"),
                    event("update.checkavailable", ""), event("update.checkallowed", "")), events());
            // The start sends progress with status 2 at 524288 of 1048576 bytes, then status 11 at
            // all 1048576, then update.start.
            GooglePlay.startUpdate();
            assertEquals(List.of(progress(2, 524288), progress(11, 1048576),
                    event("update.start", "{\"complete\":true,\"success\":true}")), events());
            GooglePlay.completeUpdate();
            assertEquals(List.of(progress(3, 1048576), progress(4, 1048576)), events());

            GooglePlay.checkUpdate(true);
            events();
            GooglePlay.startUpdate();
            assertEquals(List.of(event("update.start", "{\"complete\":true,\"success\":true}")), events());
            GooglePlay.checkUpdate(false);
            // After a start, the second event of a fresh check is update.inprogress.
            assertEquals(event("update.inprogress", ""), events().get(1));
        } finally {
            // Reset in finally so the static version cannot leave an update available for later
            // tests.
            AppUpdateManager.newestVersionCode = 0;
        }
    }

    @Test
    public void openReviewCompletes() {
        GooglePlay.openReview();
        JsBridge.idle(0);
        // openReview's outcome shows only under the GooglePlay log tag, so the test reads
        // ShadowLog instead of bridge scripts.
        assertTrue(ShadowLog.getLogsForTag("GooglePlay").stream()
                .anyMatch(item -> item.msg.equals("openReview.complete:true, true, null")));
    }
}
