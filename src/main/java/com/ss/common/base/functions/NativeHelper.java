/*
 * Static device and app helpers covering the advertising ID, a unique ID, network type, clipboard,
 * version and package name, asset reading, APK install, the store link, sharing and exit. Most of
 * them go through AppActivity.getContext(). Most getters fall back to a fixed value such as "",
 * "UNKNOWN" or "0.0.0" when the platform call fails. init has to run early, because getUniqueID
 * falls back to the advertising ID that init fills asynchronously. Sharing and APK install both
 * use the package's ".ssfileprovider" FileProvider authority.
 */
package com.ss.common.base.functions;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.ads.identifier.AdvertisingIdClient;
import androidx.ads.identifier.AdvertisingIdInfo;
import androidx.core.content.FileProvider;

import com.google.common.util.concurrent.ListenableFuture;
import com.ss.common.base.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeHelper {
    /**
     * Advertising ID, written on App.mainExecutor once init's lookup completes; it stays null
     * until then, or for good if the lookup fails.
     */
    private static String adid;

    public static void init() {
        final ListenableFuture<AdvertisingIdInfo> future =
                AdvertisingIdClient.getAdvertisingIdInfo(App.app);
        future.addListener(() -> {
            Log.d("NativeHelper", String.format("init: done:%1$b, cancelled:%2$b", future.isDone(), future.isCancelled()));
            // isDone is also true for a cancelled future; get then throws, and the catch leaves
            // adid null.
            if (future.isDone()) {
                try {
                    AdvertisingIdInfo info = future.get();
                    Log.d("NativeHelper", String.format("init: id:%1$s, provider:%2$s", info.getId(), info.getProviderPackageName()));
                    adid = info.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, App.mainExecutor);
    }

    /**
     * Returns the active network's type name, for example "WIFI" or "MOBILE", or "UNKNOWN" when
     * there is no connectivity service or no active network.
     */
    public static String getNetState() {
        String stateString = "UNKNOWN";
        ConnectivityManager connectionManager = (ConnectivityManager) AppActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectionManager != null) {
            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                stateString = networkInfo.getTypeName();
            }
        }
        return stateString;
    }


    public static void exitApp() {
        Activity act = AppActivity.getContext();
        if (act != null) {
            // finish only schedules the activity's close; System.exit then ends the process at
            // once.
            act.finish();
        }
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Hands exit to the activity's onExit on the UI thread and returns "" immediately, before
     * onExit has run.
     */
    public static String exitPlatform() {
        AppActivity act = AppActivity.getContext();
        if (act != null) {
            AppActivity.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    act.onExit();
                }
            });
        }
        return "";
    }


    public static void screenCapture() {

    }

    /**
     * Prefers ANDROID_ID and falls back to adid when that is null or empty, so before init's
     * lookup finishes the result can be null.
     */
    public static String getUniqueID() {
        String id = null;
        try {
            id = Settings.Secure.getString(App.app.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (id == null || id.length() == 0) {
            id = adid;
        }

        return id;
    }

    public static void copy(String message) {
        ClipboardManager clipboardManager = (ClipboardManager) AppActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText(null, message);
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    public static String paste() {
        String res = "";
        ClipboardManager clipboardManager = (ClipboardManager) AppActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                // Only the first clip item is read; coerceToText turns URI or intent items into
                // text as well.
                res = clipData.getItemAt(0).coerceToText(AppActivity.getContext()).toString();
            }
        }
        return res;
    }

    public static String getAppVersion() {
        Context context = AppActivity.getContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo pkInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // versionName from the installed package; "0.0.0" is returned only when the package
            // lookup fails.
            return pkInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "0.0.0";
    }

    public static String getPackageName() {
        Activity act = AppActivity.getContext();
        if (act != null) {
            return act.getPackageName();
        }
        return "";
    }

    public static String getStringFromAsset(String path) {
        String result = "";

        AssetManager am = AppActivity.getContext().getAssets();
        // Reads the whole asset into memory and decodes it once as UTF-8, which keeps multi-byte
        // characters that span two 8 KB reads intact; any failure, such as a missing path, yields
        // "".
        try (InputStream is = am.open(path)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buff = new byte[8192];
            int len;
            while ((len = is.read(buff)) > 0) {
                bos.write(buff, 0, len);
            }
            result = new String(bos.toByteArray(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void installApk(String path) {
        System.out.println("installApk:" + path);
        final File file = new File(path);
        // A missing path, or one that is not a regular file, returns with no feedback.
        if (!file.isFile()) {
            return;
        }

        Context context = AppActivity.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".ssfileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        System.out.println(uri);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getSystemInfo() {
        JSONObject d = new JSONObject();
        try {
            // "system" is the release string prefixed with "android-"; a put failure leaves the
            // fields added so far.
            d.put("system", "android-" + Build.VERSION.RELEASE);
            d.put("brand", Build.BRAND);
            d.put("model", Build.MODEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d.toString();
    }

    public static void toMarket() {
        openAppStore();
    }


    public static void openAppStore() {
        String pkgName = getPackageName();
        if (pkgName == null) {
            return;
        }
        try {
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setData(uri);
            AppActivity.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * config is JSON with type, content and path; an unparsable config returns without sharing
     * anything.
     */
    public static void share(String config) {
        JSONObject cfg;
        try {
            cfg = new JSONObject(config);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String type = cfg.optString("type");
        String content = cfg.optString("content", "");
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Only the exact type "text/plain" shares content as text. Every other type, including an
        // absent one (""), shares the file at path through the FileProvider.
        if ("text/plain".equals(type)) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, content);
        } else {
            String path = cfg.optString("path");
            File file = new File(path);
            Uri uri = FileProvider.getUriForFile(AppActivity.getContext(), AppActivity.getContext().getPackageName() + ".ssfileprovider", file);
            intent.setType(type);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, uri);
            // setFlags replaces any earlier flags with the read grant; NEW_TASK is added after
            // both branches, so it is always present.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppActivity.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
