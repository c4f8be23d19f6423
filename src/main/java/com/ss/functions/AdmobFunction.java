/*
 * Manages one rewarded video ad and reports its lifecycle to the game's JavaScript. init
 * configures and starts the ads SDK and registers a lifecycle observer. When the SDK finishes
 * starting, initAd creates the ad object and loadAd requests it on the UI thread. show displays
 * the ad, and closing it creates and loads a fresh one, so an ad is prepared again after each
 * showing. SDK callbacks update isLoaded and pass a short event name to emit, which runs a
 * JavaScript call on the GL thread; init must run before the other calls.
 */
package com.ss.functions;

import android.app.Activity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ss.common.base.LifecycleObserverAdapter;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

@Keep
public class AdmobFunction {

    public static final String ADID = "ca-app-pub-0000000000000000/0000000000";
    public static final String ADID_DEBUG = "ca-app-pub-0000000000000000/1111111111";

    /**
     * Selects which of the two unit IDs every created ad uses.
     */
    private static final String CURRENT_ADID = ADID;

    /**
     * Null until SDK initialization completes, and null again after the activity is destroyed.
     * loadAd and show return early while it is null.
     */
    private static RewardedAd ad = null;
    /**
     * True only between a successful load and either the ad opening or a new ad being created.
     */
    private static boolean isLoaded = false;

    public static void init() {
        AppActivity context = AppActivity.getContext();

        // An empty configuration is applied before initialize, with no options set on the builder.
        RequestConfiguration configuration = new RequestConfiguration.Builder().build();
        MobileAds.setRequestConfiguration(configuration);

        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                System.out.println("Admob.init complete:" + status);
                initAd();
            }
        });

        // Clearing ad on destroy makes later loadAd, show and isReady calls treat the ad as
        // absent.
        LifecycleObserverAdapter adapter = new LifecycleObserverAdapter() {
            @Override
            public void onDestroy(Activity activity) {
                super.onDestroy(activity);
                ad = null;
            }
        };
        context.addObserver(adapter);
    }

    private static void initAd(){
        AppActivity context = AppActivity.getContext();
        // A new ad object starts unloaded, so isReady stays false until its load callback fires.
        isLoaded = false;
        ad = new RewardedAd(context, CURRENT_ADID);
        loadAd();
    }

    public static void loadAd() {
        if (ad == null) {
            return;
        }
        AppActivity context = AppActivity.getContext();
        // The request is built and sent inside a UI-thread runnable posted with zero delay. The
        // result arrives through the load callback, which emits "load.success" or "load.fail".
        context.runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                ad.loadAd(adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                        super.onRewardedAdLoaded();
                        System.out.println("Admob.onRewardedAdLoaded");
                        isLoaded = true;
                        emit("load.success");
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                        super.onRewardedAdFailedToLoad(loadAdError);
                        System.out.println("Admob.onRewardedAdFailedToLoad:" + loadAdError);
                        isLoaded = false;
                        emit("load.fail");
                    }
                });
            }
        }, 0L);
    }

    /**
     * Both checks matter, because isLoaded is not reset when ad is cleared on destroy.
     */
    public static boolean isReady() {
        return ad != null && isLoaded;
    }

    public static void show() {
        if (ad == null) {
            return;
        }
        AppActivity context = AppActivity.getContext();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // show itself does not look at isLoaded; only a null ad stops it.
                ad.show(AppActivity.getContext(), new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdClosed() {
                        super.onRewardedAdClosed();
                        System.out.println("Admob.onRewardedAdClosed");
                        // Replacing the ad here starts loading the next one before "close" is
                        // emitted to the script.
                        initAd();
                        emit("close");

                    }

                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        System.out.println("Admob.onUserEarnedReward:" + rewardItem);
                        emit("reward");
                    }

                    @Override
                    public void onRewardedAdFailedToShow(AdError adError) {
                        super.onRewardedAdFailedToShow(adError);
                        System.out.println("Admob.onRewardedAdFailedToShow:" + adError);
                        emit("open.fail");
                    }

                    @Override
                    public void onRewardedAdOpened() {
                        super.onRewardedAdOpened();
                        System.out.println("Admob.onRewardedAdOpened");
                        // Cleared on open, so isReady reports false from the moment the ad appears
                        // until the replacement created on close has loaded.
                        isLoaded = false;
                        emit("open.success");
                    }
                });
            }
        });
    }

    private static void emit(String s){
        // The event name is placed between single quotes without escaping; every call to emit
        // passes a fixed name with no quotes. Example: emit("reward") evaluates
        // window.jsb_callbacks.admobEvent('reward').
        final String script = String.format("window.jsb_callbacks.admobEvent('%s')", s);
        System.out.println(script);
        AppActivity.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
