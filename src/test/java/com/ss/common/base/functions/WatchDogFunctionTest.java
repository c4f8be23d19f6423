/*
 * Checks WatchDogFunction with real waiting, in two cases. Left unfed after init, it shows an
 * AlertDialog whose positive button deletes the files folder's contents and the jsb.sqlite
 * database, then sends a script that stops audio and restarts the game. Fed right after init, it
 * shows no dialog within 10.5 s.
 */
package com.ss.common.base.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ss.JsBridge;
import com.ss.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The watchdog counts real time, so these tests wait for it. */
@RunWith(RobolectricTestRunner.class)
public class WatchDogFunctionTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsBridge.take();
    }

    /** Runs the main looper until done holds or millis have passed. */
    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Polls every 50 ms and idles the looper each time so work posted by the watchdog runs. It
        // returns on success or at the deadline without failing, leaving the assertion to the
        // caller.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            JsBridge.idle(0);
        }
    }

    @Test
    public void unfedItOffersARepairThatClearsDataAndRestarts() throws Exception {
        // Creates a saved script and a database so the repair's deletions can be observed.
        File saved = new File(activity.getFilesDir(), "remote-assets/main.js");
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        File db = activity.getDatabasePath("jsb.sqlite");
        db.getParentFile().mkdirs();
        db.createNewFile();

        WatchDogFunction.init();
        // Allows up to 12 s for the dialog to appear.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 12000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("修复", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        List<String> scripts = new ArrayList<String>();
        // Collects scripts across polls, because take clears the log on every call.
        waitFor(() -> {
            scripts.addAll(JsBridge.take());
            return !scripts.isEmpty();
        }, 5000);
        assertEquals(List.of("cc.audioEngine.stopAll();cc.game.restart();"), scripts);
        assertFalse(saved.getParentFile().exists());
        // The files folder must be left empty, not just without remote-assets.
        assertEquals(0, activity.getFilesDir().list().length);
        assertFalse(db.exists());
    }

    @Test
    public void fedInTimeItShowsNothing() throws Exception {
        WatchDogFunction.init();
        WatchDogFunction.feed();
        // done never holds, so this waits the full 10.5 s before expecting no dialog.
        waitFor(() -> false, 10500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
