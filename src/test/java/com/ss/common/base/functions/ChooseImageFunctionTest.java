/*
 * Drives ChooseImageFunction through Robolectric activity results, starting with a first screen
 * that returns a picked image URI. Then either a crop chooser writes into a FileProvider URI or,
 * with crop set to false, the pick is copied. Both paths end with one chooseImageRes script
 * carrying the cache file .ss/pick_image.jpg, and a cancel sends nothing. Each test clears
 * FileProvider's cached roots and the bridge log before it acts.
 */
package com.ss.common.base.functions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.ss.JsBridge;
import com.ss.MainActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ChooseImageFunctionTest {
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        // Must run before the activity starts, so FileProvider URIs resolve against this test's
        // folders.
        JsBridge.forgetFileProviderRoots();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        // Drops scripts sent during startup, so each assertion sees only what the test itself
        // caused.
        JsBridge.take();
    }

    /** Answers the screen that the activity started last for a result. */
    private void answer(int resultCode, Intent data) {
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
    }

    private static String chooseImageRes(File file) {
        return "window.jsb_callbacks.chooseImageRes('" + file.getAbsolutePath() + "')";
    }

    @Test
    public void aPickedImageIsCroppedIntoTheTempFile() throws Exception {
        ChooseImageFunction.apply();
        // The pick answer makes the function start a chooser that wraps a crop intent, which is
        // read back below.
        answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        Intent crop = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("com.ss.ssfileprovider", output.getAuthority());
        // Writes into the crop output URI as a crop screen would, so the temp file holds data when
        // the chooser's result arrives.
        try (OutputStream os = activity.getContentResolver().openOutputStream(output)) {
            os.write(new byte[]{1, 2, 3});
        }
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent());
        // Idles with zero delay so main-thread work already posted, such as the bridge call, runs
        // before the scripts are read.
        JsBridge.idle(0);
        File tempFile = new File(activity.getCacheDir(), ".ss/pick_image.jpg");
        assertEquals(List.of(chooseImageRes(tempFile)), JsBridge.take());
    }

    @Test
    public void withoutCropThePickIsCopiedAndACancelSendsNothing() throws Exception {
        File picked = new File(activity.getFilesDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{9, 8, 7});
        ChooseImageFunction.apply("{\"crop\":false}");
        // The URI points at a file the test wrote itself, so the copied bytes 9, 8, 7 can be
        // compared afterwards.
        answer(Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(activity, "com.ss.ssfileprovider", picked)));
        JsBridge.idle(0);
        File copy = new File(activity.getCacheDir(), ".ss/pick_image.jpg");
        assertEquals(List.of(chooseImageRes(copy)), JsBridge.take());
        assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(copy.toPath()));

        ChooseImageFunction.apply();
        // RESULT_CANCELED with null data must produce no callback script at all.
        answer(Activity.RESULT_CANCELED, null);
        JsBridge.idle(0);
        assertEquals(List.of(), JsBridge.take());
    }
}
