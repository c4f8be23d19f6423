/*
 * Lets the script layer pick an image from the gallery, optionally crop it to a square, and get
 * the resulting file path through window.jsb_callbacks.chooseImageRes. apply stores the crop
 * option, registers a shared activity-result observer with AppActivity, resets the temp file and
 * launches the picker. The observer then either launches a crop that writes into that temp file,
 * or copies the picked content into it. State is kept in static fields, so a new apply replaces
 * the crop option and temp file of any earlier pick.
 */
package com.ss.common.base.functions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ss.common.base.ILifecycleObserver;
import com.ss.common.base.LifecycleObserverAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class ChooseImageFunction {
    /**
     * The request codes tell the observer which of its own launches returned; results with any
     * other code are ignored.
     */
    private static final int REQUEST_CODE_PICK = 262616001;
    private static final int REQUEST_CODE_CROP = 262616002;

    /**
     * Set by each apply from the "crop" option, and true when the option is absent; if the options
     * string fails to parse, the previous value is kept.
     */
    private static boolean crop = true;

    /**
     * Destination for both the cropped and the copied image; each apply replaces it through
     * getTempFile.
     */
    private static File tempFile;

    private static ILifecycleObserver observer = new LifecycleObserverAdapter() {
        @Override
        public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
            // Cancelled picks or crops, and results without data, end here with no JS callback.
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }

            switch (requestCode) {
                case REQUEST_CODE_PICK:
                case REQUEST_CODE_CROP:
                    break;
                default:
                    return;
            }

            if (requestCode == REQUEST_CODE_PICK) {
                Uri uri = data.getData();
                System.out.println(uri);
                if (uri == null) {
                    return;
                }
                if (crop) {
                    requestCrop(uri);
                } else {
                    // Without cropping, the picked content URI is copied into tempFile in 4 KB
                    // chunks, so JS gets a plain file path rather than a content URI; any failure
                    // reports an empty path.
                    try {
                        InputStream is = act.getContentResolver().openInputStream(uri);
                        OutputStream os = new FileOutputStream(tempFile);
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = is.read(buffer)) > 0) {
                            os.write(buffer, 0, len);
                        }
                        os.close();
                        is.close();
                        callback(tempFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback("");
                    }
                }
            } else {
                // The crop app writes into tempFile through EXTRA_OUTPUT. getTempFile deleted any
                // earlier file, so isFile is true only if this crop produced output; otherwise no
                // callback is made.
                if (tempFile.isFile()) {
                    callback(tempFile.getAbsolutePath());
                }
            }
        }
    };

    /**
     * Evaluates the JS callback on the GL thread. The path is placed inside single quotes in the
     * evaluated string.
     */
    private static void callback(final String path) {
        AppActivity.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.jsb_callbacks.chooseImageRes('%s')", path));
            }
        });
    }

    /**
     * An empty options object means cropping is on.
     */
    public static void apply() {
        apply("{}");
    }

    public static void apply(String options) {
        try {
            crop = new JSONObject(options).optBoolean("crop", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppActivity.getContext().addObserver(observer);

        tempFile = getTempFile();
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        i = Intent.createChooser(i, "选择图片");
        AppActivity.getContext().startActivityForResult(i, REQUEST_CODE_PICK);
    }

    private static void requestCrop(Uri src) {
        Toast.makeText(AppActivity.getContext(), "请剪裁图片", Toast.LENGTH_SHORT).show();

        // Asks for a 1:1 crop scaled to 500x500 and written as a JPEG file rather than returned
        // inline (return-data is false).
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // tempFile is private, so the crop app gets it through the FileProvider with a write grant.
        Uri output = FileProvider.getUriForFile(AppActivity.getContext(), AppActivity.getContext().getPackageName() + ".ssfileprovider", tempFile);
        // The chooser may hand the crop to any matching activity, so write permission on the
        // output URI is granted to each of them.
        for (ResolveInfo info : AppActivity.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            AppActivity.getContext().grantUriPermission(info.activityInfo.packageName, output, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        Intent i = Intent.createChooser(intent, "剪裁图片");
        AppActivity.getContext().startActivityForResult(i, REQUEST_CODE_CROP);
    }

    private static File getTempFile() {
        // A fixed path in the cache directory, so every pick reuses the same file name.
        File file = new File(AppActivity.getContext().getCacheDir(), ".ss/pick_image.jpg");

        // Removing a leftover image stops the crop branch from reporting a stale file when the
        // crop wrote nothing.
        if (file.exists()) {
            file.delete();
        }

        File dir = file.getParentFile();
        // Creates the .ss folder on first use so that both the copy and the crop app can create
        // the file.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return file;
    }
}
