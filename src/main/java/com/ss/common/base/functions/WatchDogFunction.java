/*
 * Startup watchdog: init starts a ten-second one-shot timer, and feed cancels it, so feed must be
 * called within ten seconds of init to stop it. If the timer fires first while the activity is
 * still alive, a dialog that cannot be cancelled offers a repair. The repair wipes the app's files
 * directory and the jsb.sqlite database on a background thread, then restarts the game through the
 * script engine.
 */
package com.ss.common.base.functions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ss.common.base.util.FileUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class WatchDogFunction {

    /**
     * Shared by init and feed; feed sets it to null.
     */
    private static Timer timer;

    public static void init() {
        System.out.println("WatchDogFunction.init");
        // Cancelling the previous timer means a repeated init restarts the countdown rather than
        // running two of them.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer("WatchDog");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the dialog is posted to the UI
                // thread; an absent or finishing activity skips it.
                final AppActivity act = AppActivity.getContext();
                if (act == null || act.isFinishing()) {
                    return;
                }
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tip();
                    }
                });
            }
        };
        timer.schedule(task, 10000);
    }

    public static void feed() {
        System.out.println("WatchDogFunction.feed");
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    private static void tip() {
        AppActivity act = AppActivity.getContext();
        // With setCancelable(false) the dialog cannot be dismissed with back or an outside tap, so
        // the player must pick repair or cancel; cancel only closes it.
        new AlertDialog.Builder(act)
                .setTitle("提示")
                .setMessage("无法正常启动游戏？是否尝试修复客户端？")
                .setPositiveButton("修复", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        repair();
                    }

                }).setNegativeButton("取消", null)
                .setCancelable(false)
                .show();
    }

    private static void repair() {
        Context ctx = AppActivity.getContext();
        final File dir = AppActivity.getContext().getFilesDir();
        // Deletion runs off the UI thread, and the restart is posted to the GL thread only after
        // the files and the database are gone.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FileUtils.delete(dir);
                // The emptied files directory is recreated so that later writes find it.
                dir.mkdirs();
                File db = ctx.getDatabasePath("jsb.sqlite");
                System.out.println(db);
                db.delete();

                AppActivity.getContext().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.audioEngine.stopAll();cc.game.restart();");
                    }
                });
            }
        }.start();
    }
}
