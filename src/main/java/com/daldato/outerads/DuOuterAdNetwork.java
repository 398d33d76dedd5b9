/*
 * A single shared entry point that the host app configures and calls. init stores the Context
 * once, registers connectivity and screen receivers, records the first-active time and starts the
 * splash controller. The sid setters write slot ids into static Constant fields and, for positive
 * ids, initialize the matching controller. Switch setters persist through ADLimitConfigMgr, and
 * JSON setters forward raw config to ADDataPipeMgr. Most instance methods pass the stored Context
 * onward, so init must run before them, or they hand on null.
 */
package com.daldato.outerads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.daldato.outerads.ad.exit.ExitAdController;
import com.daldato.outerads.ad.interstitial.InterstitialAdController;
import com.daldato.outerads.ad.interstitial.OnAdCallBack;
import com.daldato.outerads.ad.popup.PopupAdController;
import com.daldato.outerads.ad.splash.ISplashCallback;
import com.daldato.outerads.ad.splash.SplashScreenAdController;
import com.daldato.outerads.ad.trigger.TriggerButtonConfig;
import com.daldato.outerads.utils.Utils;
import com.duapps.ad.base.LogHelper;

public class DuOuterAdNetwork {

    /**
     * Created lazily by getInstance.
     */
    private static DuOuterAdNetwork instance;

    /**
     * Set once by init and used by every method that does not take its own Context; it stays null
     * until init runs.
     */
    private Context context;

    private TriggerButtonConfig triggerConfig;

    /**
     * 默认关闭debug
     */
    public static boolean debugEnabled = false;

    private DuOuterAdNetwork() {

    }

    /**
     * A new receiver is created for each call; init guarantees this runs only once.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new NetworkConnectChangedReceiver(), filter);
    }

    /**
     * 注册屏幕状态改变receiver
     */
    private void registerScreenReceiver() {
        // Listens for boot-completed and user-present as well as screen on and off, all through
        // one receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(new ScreenOnReceiver(), filter);
    }

    /**
     * Double-checked lazy creation: the lock is taken only while instance is still null.
     */
    public static DuOuterAdNetwork getInstance() {
        if (instance == null) {
            synchronized (DuOuterAdNetwork.class) {
                if (instance == null) {
                    instance = new DuOuterAdNetwork();
                }
            }
        }
        return instance;
    }

    public static void setDebug(boolean logEnabled, boolean debug) {
        debugEnabled = debug;
    }

    public void exitFill() {
        // Fill is skipped unless setExitSid stored a positive id.
        if (Constant.exitSid > 0) {
            ExitAdController.getInstance().fill();
        }
    }

    public TriggerButtonConfig getTriggerConfig() {
        return triggerConfig;
    }

    public void init(Context context) {
        // A null context or any second call returns immediately, so the first Context is kept for
        // good.
        if (context == null || this.context != null) {
            return;
        }

        this.context = context;
        registerNetworkReceiver();
        registerScreenReceiver();

        // The first-active time is stamped only when none is stored, since an unset value reads as
        // 0.
        if (ADLimitConfigMgr.getFirstActiveTime(context) <= 0) {
            //首次活跃设置
            ADLimitConfigMgr.setFirstActiveTime(context);
        }

        Utils.registerActivityLifecycleCallbacks(context);
        // the splash ends into the game's screen even without a splash sid
        SplashScreenAdController.getInstance().init(context);
    }

    /**
     * Uses the Context passed in, while notifyInterstitialAd uses the stored one.
     */
    public void interstitialAdLoad(Context context, OnAdCallBack onAdCallBack) {
        InterstitialAdController.getInstance(context).loadAd(onAdCallBack);
    }

    public boolean notifyInterstitialAd(Activity activity) {
        return InterstitialAdController.getInstance(context).notifyInterstitialAd(activity);
    }

    public void popupAdCancel() {
        PopupAdController.getInstance(context).cancel();
    }

    public void popupAdLoad() {
        // The no-arg and delay-only overloads use the scene "paor"; overloads without a delay pass
        // 0.
        popupAdLoad("paor", 0);
    }

    public void popupAdLoad(long delay) {
        popupAdLoad("paor", delay);
    }

    public void popupAdLoad(String scene) {
        popupAdLoad(scene, 0);
    }

    public void popupAdLoad(String scene, long delay) {
        PopupAdController.getInstance(context).loadAd(scene, delay);
    }

    public void reportFullScreenStatus(Context context) {
        StatsReportHelper.reportFullScreenDisableStatus(context);
    }

    public void setAppInstallTime(Context context, long value) {
        ADDataPipeMgr.setAppInstallTime(context, value);
    }

    public void setExitADDataPipeConfigJson(String jsonStr) {
        ADDataPipeMgr.parseExitDataPipe(context, jsonStr);
    }

    public void setExitSid(int sid) {
        // The sid is stored even when it is not positive, but the exit controller is initialized
        // only for positive ids.
        Constant.exitSid = sid;
        if (Constant.exitSid > 0) {
            ExitAdController.getInstance().init(context);
        }
    }

    public void setExitSwitch(boolean isExitOn) {
        ADLimitConfigMgr.setEXSwitch(context, isExitOn);
    }

    public void setFullScreenADDataPipeConfigJson(String jsonStr) {
        ADDataPipeMgr.parseFullScreenDataPipe(context, jsonStr);
    }

    public void setFullScreenSid(int sid) {
        Constant.fullScreenSid = sid;
    }

    public void setFullScreenSwitch(boolean isFSOn) {
        ADLimitConfigMgr.setFSSwitch(context, isFSOn);
    }

    public void setHybridDataPipeConfigJson(String jsonStr) {
        ADDataPipeMgr.parseHybridDataPipe(context, jsonStr);
    }

    public void setInterstitialAdSid(int sid) {
        // A non-positive sid is ignored outright, so the previously stored id stays in place.
        if (sid > 0) {
            Constant.interstitialAdSid = sid;
            InterstitialAdController.getInstance(context).init();
        }
    }

    public void setIsOrganicUser(Context context, boolean organic) {
        ADLimitConfigMgr.setIsOrganicUser(context, organic);
        LogHelper.d("Outer", "IsOrganic: " + organic);
    }

    public void setNotificationADDataPipeConfigJson(String jsonStr) {
        ADDataPipeMgr.parseNotificationDataPipe(context, jsonStr);
    }

    public void setNotificationSid(int sid) {
        // The notification sid is stored in Constant.videoAdSid.
        Constant.videoAdSid = sid;
    }

    public void setPopupADDataPipeConfigJson(String jsonStr) {
        // Popup config goes through an ADDataPipeMgr instance, whereas the other JSON setters call
        // static parsers.
        ADDataPipeMgr.getInstance(context).parsePopupDataPipe(jsonStr);
    }

    public void setPopupAdSid(int sid) {
        if (sid > 0) {
            Constant.popupSid = sid;
            PopupAdController.getInstance(context).init();
        }
    }

    public void setSplashADDataPipeConfigJson(String jsonStr) {
        // The single-argument form passes ignoreCheck as true.
        setSplashADDataPipeConfigJson(jsonStr, true);
    }

    public void setSplashADDataPipeConfigJson(String jsonStr, boolean ignoreCheck) {
        ADDataPipeMgr.parseSplashDataPipe(context, jsonStr, ignoreCheck);
    }

    public void setSplashScreenSid(int sid) {
        Constant.splashScreenSid = sid;
        // The splash controller is initialized again here for positive ids, in addition to the
        // call made by init.
        if (Constant.splashScreenSid > 0) {
            SplashScreenAdController.getInstance().init(context);
        }
    }

    public void setSplashSwitch(boolean isSPOn) {
        ADLimitConfigMgr.setSPSwitch(context, isSPOn);
    }

    /**
     * 悬浮窗设置
     */
    public void setTriggerBtnConfig(TriggerButtonConfig config) {
        triggerConfig = config;
    }

    public void setTriggerSid(int sid) {
        // Non-positive ids are ignored, leaving Constant.triggerSid unchanged.
        if (sid > 0) {
            Constant.triggerSid = sid;
        }
    }

    public void splashADLoad(ISplashCallback iSplashCallback, Class actClass) {
        // The ad load is started before the target activity class is set.
        SplashScreenAdController.getInstance().loadAd(iSplashCallback);
        SplashScreenAdController.getInstance().setTargetAct(actClass);
    }

    public void splashFinished() {
        SplashScreenAdController.getInstance().setSplashFinished();
    }
}
