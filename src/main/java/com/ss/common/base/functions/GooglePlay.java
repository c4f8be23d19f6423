/*
 * Bridges Google Play in-app reviews and in-app updates to the script layer, reporting steps as
 * window.jsb_callbacks.googlePlayEvent(name, detail) calls on the GL thread. Updates follow an
 * order. checkUpdate creates the shared AppUpdateManager, queries update info, and stores it when
 * an update is available and the requested type is allowed. startUpdate then launches the flow for
 * that stored info, install progress arrives through the listener registered on the manager, and
 * completeUpdate finishes the update. openReview does not touch this state.
 */
package com.ss.common.base.functions;

import android.util.Log;

import androidx.annotation.Keep;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class GooglePlay {
    /**
     * Created lazily by ensureAppUpdateManager; startUpdate and completeUpdate do nothing until
     * checkUpdate has created it.
     */
    private static AppUpdateManager mgr;
    /**
     * Set only when a check finds an allowed update, and not cleared by later checks that find
     * nothing.
     */
    private static AppUpdateInfo currentInfo;
    /**
     * The AppUpdateType picked by the force flag of the check that stored currentInfo.
     */
    private static int currentType;

    private static void ensureAppUpdateManager() {
        if (mgr == null) {
            mgr = AppUpdateManagerFactory.create(AppActivity.getContext());
            // The listener is added only when the manager is first created, so repeated checks
            // never stack duplicate progress listeners.
            mgr.registerListener(state -> {
                log("update:status=" + state.installStatus() + ", error=" + state.installErrorCode() + ", " + state.bytesDownloaded() + "/" + state.totalBytesToDownload());
                JSONObject evt = new JSONObject();
                try {
                    evt.put("status", state.installStatus());
                    evt.put("error", state.installErrorCode());
                    evt.put("downloaded", state.bytesDownloaded());
                    evt.put("total", state.totalBytesToDownload());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postEvent("update.progress", evt.toString());
            });
        }
    }

    private static void log(String info) {
        Log.d("GooglePlay", info);
    }

    public static void openReview() {
        ReviewManager manager = ReviewManagerFactory.create(AppActivity.getContext());
        // launchReviewFlow needs the ReviewInfo from requestReviewFlow, so it runs only in the
        // success listener; a failed request produces no log and no event.
        manager.requestReviewFlow().addOnSuccessListener(info -> {
            log("openReview:" + info);
            Task<Void> result = manager.launchReviewFlow(AppActivity.getContext(), info);
            result.addOnCompleteListener(task -> log("openReview.complete:" + task.isComplete() + ", " + task.isSuccessful() + ", " + task.getException()));
        });
    }


    /**
     * force selects an immediate update, otherwise a flexible one; the outcome is reported only
     * through events, never returned.
     */
    public static void checkUpdate(boolean force) {
        ensureAppUpdateManager();

        mgr.getAppUpdateInfo().addOnCompleteListener(task -> {
            log("checkUpdate:" + task.isComplete() + ", " + task.isSuccessful() + ", " + task.getException());
            if (task.isSuccessful()) {
                AppUpdateInfo info = task.getResult();
                log(info.updateAvailability() + ", " + info.availableVersionCode() + ", " + info.packageName());
                JSONObject evt = new JSONObject();
                try {
                    evt.put("status", info.installStatus());
                    evt.put("availability", info.updateAvailability());
                    evt.put("versionCode", info.availableVersionCode());
                    evt.put("packageName", info.packageName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // checksuccess is posted for every successful query and carries availability and
                // version code, so JS is told the result even when no update exists.
                postEvent("update.checksuccess", evt.toString());

                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    postEvent("update.checkavailable", "");

                    // Example: force=true when the store allows only flexible updates gives
                    // allowed=false, so no checkallowed event is posted and currentInfo keeps its
                    // old value.
                    boolean allowed = info.isUpdateTypeAllowed(force ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE);
                    log("allowed:" + allowed);
                    if (allowed) {
                        currentInfo = info;
                        currentType = force ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE;
                        postEvent("update.checkallowed", "");
                    }
                } else if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    postEvent("update.inprogress", "");
                }

            } else {
                JSONObject evt = new JSONObject();
                try {
                    evt.put("exception", task.getException().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postEvent("update.checkfail", evt.toString());
            }
        });
    }

    public static void startUpdate() {
        if (currentInfo == null) {
            return;
        }
        if (mgr == null) {
            return;
        }

        // Uses the info and type saved by the last allowing check; when the task completes, its
        // complete and success flags are posted as update.start.
        Task<Integer> task = mgr.startUpdateFlow(currentInfo, AppActivity.getContext(), AppUpdateOptions.defaultOptions(currentType));
        task.addOnCompleteListener(task1 -> {
            log("startUpdateFlow.result:" + task1.isComplete() + ", " + task1.isSuccessful() + ", " + task1.getException());
            JSONObject ret = new JSONObject();
            try {
                ret.put("complete", task1.isComplete());
                ret.put("success", task1.isSuccessful());
                ret.put("exception", task1.getException());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postEvent("update.start", ret.toString());
        });
    }

    public static void completeUpdate() {
        if (mgr == null) {
            return;
        }

        try {
            // Any exception thrown here is printed and otherwise ignored, and no event is posted.
            mgr.completeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void postEvent(String evt, String detail) {
        // Both values are placed inside single quotes, so detail reaches JS as a string holding
        // JSON text (or '' when empty) that JS must parse itself.
        String cmd = String.format("window.jsb_callbacks.googlePlayEvent('%s', '%s')", evt, detail);
        log(cmd);
        AppActivity.getContext().runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(cmd));
    }
}
