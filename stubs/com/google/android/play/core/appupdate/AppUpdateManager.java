// Stand-in for Play Core's update manager. The store's newest version code is the installed one,
// so there is no update, unless a test sets newestVersionCode higher. A flexible update downloads
// at once and installs on completeUpdate; an immediate one stays in progress.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    /** The store's newest version code; one not above the installed one means no update. */
    public static int newestVersionCode = 0;
    private static final long UPDATE_BYTES = 1 << 20;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<InstallStateUpdatedListener>();
    private int installStatus = InstallStatus.UNKNOWN;
    private boolean immediateInProgress;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int installed;
        try {
            installed = (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int availability = immediateInProgress ? UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                : newestVersionCode > installed ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return new Task<AppUpdateInfo>(new AppUpdateInfo(context.getPackageName(), Math.max(installed, newestVersionCode), availability, installStatus));
    }

    public Task<Integer> startUpdateFlow(AppUpdateInfo info, Activity activity, AppUpdateOptions options) {
        if (options.appUpdateType == AppUpdateType.IMMEDIATE) {
            immediateInProgress = true;
        } else {
            send(InstallStatus.DOWNLOADING, UPDATE_BYTES / 2);
            send(InstallStatus.DOWNLOADED, UPDATE_BYTES);
        }
        return new Task<Integer>(Activity.RESULT_OK);
    }

    /** Installs a downloaded flexible update; does nothing otherwise. */
    public void completeUpdate() {
        if (installStatus == InstallStatus.DOWNLOADED) {
            send(InstallStatus.INSTALLING, UPDATE_BYTES);
            send(InstallStatus.INSTALLED, UPDATE_BYTES);
        }
    }

    private void send(int status, long bytes) {
        installStatus = status;
        InstallState state = new InstallState(status, bytes, UPDATE_BYTES);
        handler.post(() -> {
            for (InstallStateUpdatedListener listener : listeners) {
                listener.onStateUpdate(state);
            }
        });
    }
}
