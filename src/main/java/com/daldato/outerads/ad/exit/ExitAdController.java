/*
 * Singleton that decides whether exit ads may be loaded and exposes the cached ad. init must run
 * first to store the context and create the native ad for Constant.exitSid. fill then checks, in
 * order, a global switch, a switch chosen by organic status, a protection period since install,
 * and a daily show limit. Loading starts only when all of them pass. getCache returns a cached ad,
 * or null when none exists or init has not run.
 */
package com.daldato.outerads.ad.exit;

import android.content.Context;

import com.daldato.outerads.ADDataPipeMgr;
import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.Constant;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.InstallTimeHelper;
import com.duapps.ad.entity.strategy.NativeAd;

/**
 * 检测智能退出广告的数据
 * 启动fill流程
 * 提供给调用方获取广告nativeAd的接口
 */
public class ExitAdController {

    private static final String logTag = ExitAdController.class.getSimpleName();

    private Context context;

    private static ExitAdController instance;
    private DuNativeAd nativeAd;

    private ExitAdController() {
    }

    /**
     * Lazily created with a double check, so the lock is taken only while the instance is still
     * missing.
     */
    public static ExitAdController getInstance() {
        if (instance == null) {
            synchronized (ExitAdController.class) {
                if (instance == null) {
                    instance = new ExitAdController();
                }
            }
        }
        return instance;
    }

    public void fill() {
        if (!ADLimitConfigMgr.getEXSwitch(context)) {
            LogHelper.d(logTag, "exit ad switch is off");
            return;
        }

        // Organic status selects which switch, protection time and show limit from ADDataPipeMgr
        // apply.
        boolean organic = ADLimitConfigMgr.isOrganicUser(context);

        if (!ADDataPipeMgr.getExitSwitch(context, organic)) {
            LogHelper.d(logTag, "isOrganic = " + organic + " ,exit ad switch is off");
            return;
        }
        int proTime = ADDataPipeMgr.getExitProTime(context, organic);
        // proTime is in hours, and the 60L keeps the product in long arithmetic. For example,
        // proTime 24 gives 86,400,000 ms; an install younger than that skips loading.
        if (proTime * 60L * 60 * 1000 > InstallTimeHelper.getInstance().getTimeSinceInstall()) {
            LogHelper.d(logTag, "isOrganic = " + organic + " ,exit in protect time, protime = " + proTime);
            return;
        }

        int showLimit = ADDataPipeMgr.getExitShowLimit(context, organic);
        LogHelper.d(logTag, "showLimit " + showLimit);
        // More than 24 hours (86,400,000 ms) after the stored day start, the count is reset to 0
        // before it is read. For example, 25 hours elapsed resets the count, while 23 hours keeps
        // it.
        if (System.currentTimeMillis() - ADLimitConfigMgr.getEXBeginTimeOfDay(context) > 24 * 60 * 60 * 1000L) {
            ADLimitConfigMgr.setEXShowCounts(context, 0);
        }
        int showCount = ADLimitConfigMgr.getEXShowCounts(context);
        LogHelper.d(logTag, "showCount " + showCount);
        // A limit of 3 with a count of 3 stops here, and a limit of 0 blocks loading entirely.
        if (showLimit <= showCount) {
            LogHelper.d(logTag, "isOrganic = " + organic + " ,exit in show limit, showLimit = " + showLimit + " ," + "showCount = " + showCount);
            return;
        }
        // nativeAd is null until init runs, so fill then does nothing even after every check
        // passes.
        if (nativeAd != null) {
            nativeAd.fill();
        }
    }

    public NativeAd getCache() {
        NativeAd ad;
        ad = nativeAd != null ? nativeAd.getCacheAd() : null;
        return ad;
    }

    /**
     * Calling init again replaces both the context and the native ad; the previous ad object is
     * simply dropped.
     */
    public void init(Context context) {
        this.context = context;
        nativeAd = new DuNativeAd(this.context, Constant.exitSid);
    }
}
