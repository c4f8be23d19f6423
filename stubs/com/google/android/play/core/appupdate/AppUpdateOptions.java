// Stand-in for Play Core's update options.
package com.google.android.play.core.appupdate;

/**
 * Lacks Play Core's public appUpdateType() accessor.
 */
public final class AppUpdateOptions {
    final int appUpdateType;

    private AppUpdateOptions(int appUpdateType) {
        this.appUpdateType = appUpdateType;
    }

    public static AppUpdateOptions defaultOptions(int appUpdateType) {
        return new AppUpdateOptions(appUpdateType);
    }
}
