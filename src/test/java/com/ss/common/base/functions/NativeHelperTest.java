/*
 * Calls NativeHelper's static methods after starting MainActivity and checks each against the
 * manifest, the device settings or Robolectric's shadows. It covers package and version facts,
 * network state, the unique ID, clipboard and assets. It also covers the intents for installing an
 * APK, sharing and the store page, and exitPlatform. File URIs are expected under the
 * com.ss.ssfileprovider authority, with a files root and a cache root.
 */
package com.ss.common.base.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.ads.identifier.AdvertisingIdClient;

import com.ss.JsBridge;
import com.ss.MainActivity;

import java.io.File;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NativeHelperTest {
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        // Clears FileProvider's cached roots before the activity starts, so the URIs below resolve
        // in this test's files and cache folders.
        JsBridge.forgetFileProviderRoots();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    @Test
    public void deviceFactsComeFromTheManifestAndTheDevice() throws Exception {
        assertEquals("com.ss", NativeHelper.getPackageName());
        assertEquals("1.0.0", NativeHelper.getAppVersion());
        assertTrue(NativeHelper.getSystemInfo().startsWith("{\"system\":\"android-15\","));

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetState returns the active network's type name, and UNKNOWN once no network is
        // active.
        assertEquals(manager.getActiveNetworkInfo().getTypeName(), NativeHelper.getNetState());
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("UNKNOWN", NativeHelper.getNetState());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        assertEquals("android-id-1", NativeHelper.getUniqueID());
        // With ANDROID_ID empty, getUniqueID is expected to equal the advertising ID once init has
        // been called and the looper has run.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        NativeHelper.init();
        JsBridge.idle(0);
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).get().getId(), NativeHelper.getUniqueID());
    }

    @Test
    public void clipboardAndAssets() {
        // paste returns an empty string, not null, on an empty clipboard, and copy keeps non-ASCII
        // text intact.
        assertEquals("", NativeHelper.paste());
        NativeHelper.copy("邀请码 42");
        assertEquals("邀请码 42", NativeHelper.paste());

        // A missing asset also yields an empty string, while a present one keeps its trailing
        // newline.
        assertEquals("hello from assets\n", NativeHelper.getStringFromAsset("greeting.txt"));
        assertEquals("", NativeHelper.getStringFromAsset("missing.txt"));
    }

    @Test
    public void installApkAndShareAFileGoThroughTheFileProvider() throws Exception {
        // installApk starts no activity for a path that does not exist.
        NativeHelper.installApk(new File(activity.getFilesDir(), "missing.apk").getPath());
        assertNull(shadow.getNextStartedActivity());
        File apk = new File(activity.getFilesDir(), "update.apk");
        assertTrue(apk.createNewFile());
        NativeHelper.installApk(apk.getPath());
        Intent install = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("content://com.ss.ssfileprovider/files/update.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The read grant lets the installer open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A share with type text/plain and content sends that content as EXTRA_TEXT in an
        // ACTION_SEND intent.
        NativeHelper.share("{\"type\":\"text/plain\",\"content\":\"come play\"}");
        Intent text = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("come play", text.getStringExtra(Intent.EXTRA_TEXT));

        // The image file is never created here; only the intent is checked, and its stream URI
        // uses the cache root.
        File image = new File(activity.getCacheDir(), "shot.png");
        NativeHelper.share("{\"type\":\"image/png\",\"path\":\"" + image.getPath() + "\"}");
        Intent file = shadow.getNextStartedActivity();
        assertEquals("image/png", file.getType());
        assertEquals(Uri.parse("content://com.ss.ssfileprovider/cache/shot.png"), file.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // The flags must be exactly the read grant plus new task, with nothing else set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, file.getFlags());
    }

    @Test
    public void storePageAndExit() {
        NativeHelper.toMarket();
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.ss"), store.getData());

        // System.exit is turned into an exception so that the test run goes on.
        System.setSecurityManager(new SecurityManager() {
            // Left empty so installing this manager and setting it back to null are both
            // permitted.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            NativeHelper.exitPlatform();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // Reset in finally so the exit hook does not outlive this test.
            System.setSecurityManager(null);
        }
        // exitPlatform is expected both to exit with status 0 and to finish the activity.
        assertEquals("exit 0", exit);
        assertTrue(activity.isFinishing());
    }
}
