/*
 * A FrameLayout that shows banner ads delivered through a DuNativeAd and, in carousel mode,
 * replaces them on a timer. setPlacementIdAndLoad creates and fills the DuNativeAd. load then asks
 * for an ad, either from DuNativeAd directly or from the "admobb" channel's cached strategy. The
 * adListener callback hands a matching banner to showNativeAd, which swaps it into the frame. The
 * Handler carries two messages: 0 delivers a delayed first error, and 1 destroys the current
 * AdView and fetches the next. dispatchDraw registers the view for interaction once per shown ad,
 * using the loaded and showing flags.
 */
package com.duapps.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.duapps.ad.base.AdConfigManager;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.base.ThreadPool;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.ClickStats;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 提供Banner广告展示的实现类
 */
public class BannerAdView extends FrameLayout {
    private static final String logTag = BannerAdView.class.getSimpleName();

    /**
     * Shared by every BannerAdView in the process and set through init or setIsCarousel. Carousel
     * refreshing runs when this is 3, when it is 1 and carouselEnabled is true, or when it is 2
     * and carouselEnabled is false.
     */
    private static int carouselMode = 0;
    /**
     * Refresh delay in seconds; scheduleRefresh multiplies it by 1000, so the default 30 gives a
     * 30000 ms delay, and 0 refreshes at once.
     */
    private static int intervalSeconds = 30;
    private static boolean carouselEnabled = false;

    private DuNativeAd duAd;

    private Context context;

    private NativeAd nativeAd;
    private AdView adView;
    private AdSize adSize;
    private com.google.android.gms.ads.AdSize gAdSize;

    private BannerAdListener bannerListener = null;

    private boolean destroyed = false;

    /**
     * firstError lets only the first error of a cycle be delayed. errorRetryCount caps
     * error-driven refreshes at two per cycle. showNativeAd and a carousel load reset both.
     */
    private boolean firstError = true;
    private AtomicInteger errorRetryCount = new AtomicInteger(0);

    public BannerAdView(Context context) {
        this(context, null);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    /**
     * Stays 0 until setPlacementIdAndLoad accepts a positive id; after that it cannot change.
     */
    private int placementId = 0;
    private int loadMode = 1;

    private DuAdListener adListener = new DuAdListener() {
        @Override
        public void onAdLoaded(DuNativeAd duNativeAd) {
            if (null != duNativeAd) {
                NativeAd adInfo = duNativeAd.getRealSource();
                // Only an AdmobBannerWrapper reporting channel type 11 is shown; any other loaded
                // ad is ignored and the banner listener hears nothing.
                if (null != adInfo && adInfo instanceof AdmobBannerWrapper && 11 == adInfo.getAdChannelType()) {
                    showNativeAd(adInfo);
                }
            }
        }

        @Override
        public void onClick(DuNativeAd duNativeAd) {
            LogHelper.d(logTag, "onClick");

            if (null != bannerListener) {
                bannerListener.onClick();
            }
        }

        @Override
        public void onError(DuNativeAd duNativeAd, AdError error) {
            LogHelper.d(logTag, "onError, error code: " + error.getErrorCode() + ", errorMessage: " + error.getErrorMessage());

            // In carousel mode each error schedules another refresh, but getAndIncrement returns
            // 0, 1, then 2, so only the first two errors in a row retry until a success or a new
            // load resets the counter.
            if (((carouselMode == 1 && carouselEnabled) ||
                    (carouselMode == 2 && !carouselEnabled) ||
                    (carouselMode == 3)) &&
                        errorRetryCount.getAndIncrement() < 2) {
                scheduleRefresh();
            }

            if (null != bannerListener) {
                // The first error of a cycle waits 3 seconds and later ones go out at once. If a
                // banner is shown in the meantime in carousel mode, showNativeAd removes message
                // 0, so that error is never reported.
                if (firstError) {
                    firstError = false;
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = error.getErrorMessage();
                    // Message 0 reaches the listener set when it fires, if there is one.
                    handler.sendMessageDelayed(msg, 3 * 1000);
                } else {
                    bannerListener.onError(error.getErrorMessage());
                }
            }
        }
    };

    /**
     * loaded marks a newly placed AdView and showing marks that dispatchDraw has registered it;
     * together they make registration happen once per ad.
     */
    private boolean loaded = false;

    private boolean showing;

    private void showNativeAd(NativeAd nativeAd) {
        LogHelper.d(logTag, "onAdLoaded");

        // The cast relies on the caller having checked that the ad is an AdmobBannerWrapper.
        AdmobBannerWrapper adInfo = (AdmobBannerWrapper) nativeAd;

        Object obj = adInfo.getRealData();
        // Only an AdView payload is shown; with anything else nothing changes and no callback
        // fires.
        if (obj instanceof AdView) {
            loaded = true;

            AdView adView = (AdView) obj;
            gAdSize = adView.getAdSize();
            adSize = new AdSize(gAdSize);

            // The old AdView is removed and destroyed before the new one is added, so the frame
            // holds one banner at a time.
            removeAllViews();

            if (null != this.adView) {
                this.adView.destroy();
            }

            // Clearing showing lets the next dispatchDraw register the new ad.
            showing = false;

            LogHelper.d(logTag, "reset show: " + showing);

            addView(adView);
            this.adView = adView;

            requestLayout();

            // A success in carousel mode starts a fresh cycle: retries reset, a pending delayed
            // error is dropped and the next rotation is scheduled.
            if ((carouselMode == 1 && carouselEnabled) ||
                    (carouselMode == 2 && !carouselEnabled) ||
                    (carouselMode == 3)) {
                errorRetryCount.set(0);
                firstError = true;
                handler.removeMessages(0);
                scheduleRefresh();
            }

            if (null != bannerListener) {
                bannerListener.onAdLoaded();
            }

            setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the view, and
     * both messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (null != bannerListener) {
                        bannerListener.onError(msg.obj.toString());
                    }
                    break;
                // Message 1 is the carousel rotation: the shown AdView is destroyed and the next
                // banner is fetched through the admobb channel.
                case 1:
                    if (null != adView) {
                        adView.destroy();
                    }
                    setBackgroundColor(Color.TRANSPARENT);
                    loadFromChannel("admobb");
                    break;
            }
        }
    };

    /**
     * Uses a cached ad from the channel's strategy when it has valid ones, feeding it to duAd's
     * loader callback; otherwise it falls back to a full duAd.load().
     */
    private void loadFromChannel(String channelName) {
        ChannelPullController mCtrl = PullRequestController.getInstance(context).getPullController(placementId);

        AdStrategy adStrategy = mCtrl.getStrategy(channelName);
        if (adStrategy != null && adStrategy.getValidCount() > 0) {
            LogHelper.d(logTag, "1 channel : " + channelName + ", validCount : " + adStrategy.getValidCount());
            nativeAd = (NativeAd) adStrategy.getAd();
            // handed on as duAd's own load, so the banner's show and click reach this view's listener
            duAd.loader.callback.onAdLoaded(nativeAd);
        } else {
            LogHelper.d(logTag, "2 channel : " + channelName + ", validCount : 0");
            duAd.load();
        }
    }

    /**
     * duAd is null until this runs; the listener is attached before fill so no callback is missed.
     */
    private void createAndFill() {
        duAd = new DuNativeAd(context, placementId, loadMode);
        duAd.setMobulaAdListener(adListener);
        duAd.fill();
    }

    /**
     * Posts message 1 after intervalSeconds; once destroy has run nothing more is scheduled.
     */
    private void scheduleRefresh() {
        if (!destroyed) {
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessageDelayed(msg, intervalSeconds * 1000);
        }
    }

    /**
     * Loads the shared carousel settings. The banner carousel config is a JSON object:
     * {"switch":3,"interval":60} sets carouselMode to 3 and a 60-second interval. optInt gives 0
     * for a missing key, so a config without "interval" sets a zero delay. Malformed JSON is only
     * logged and leaves both values unchanged.
     */
    public static void init(Context context) {
        AdConfigManager configMgr = AdConfigManager.getInstance(context);
        carouselEnabled = configMgr.isCarouselEnabled();
        String switchJsonString = configMgr.getBannerCarouselConfig();
        if (switchJsonString != null && switchJsonString.length() > 0) {
            try {
                JSONObject jObj = new JSONObject(switchJsonString);
                int switchVal = jObj.optInt("switch");
                int interval = jObj.optInt("interval");
                setIsCarousel(switchVal);
                setInterval(interval);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setInterval(int seconds) {
        intervalSeconds = seconds;
    }

    public static void setIsCarousel(int mode) {
        carouselMode = mode;
    }

    /**
     * 销毁广告
     */
    public void destroy() {

        if (null != duAd) {
            duAd.destroy();
            duAd = null;
        }

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (null != adView) {
                    adView.destroy();
                }
            }
        });

        bannerListener = null;

        adSize = null;

        loaded = false;

        showing = false;

        this.destroyed = true;

        try {
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dropping all messages cancels a pending rotation and a delayed error, so neither fires
        // after destroy.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        LogHelper.d(logTag, "dispatchDraw: show-> " + showing + ", load-> " + loaded);

        if (null != duAd) {
            // Registration waits until the frame has drawn the new AdView; flipping both flags
            // keeps each ad from being registered twice.
            if (loaded && !showing) {
                duAd.registerViewForInteraction(this);

                showing = true;
                loaded = false;
            }
        }
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public com.google.android.gms.ads.AdSize getGAdSize() {
        return gAdSize;
    }

    /**
     * 加载广告
     */
    public void load() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogHelper.d(logTag, "network error!");
            if (null != bannerListener) {
                bannerListener.onError(AdError.NETWORK_ERROR.getErrorMessage());
                ClickStats.reportNetworkError(context, placementId);
            }
        } else {
            // On the main thread: showing the banner changes this view's children.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogHelper.d(logTag, "isAdmobbCarousel: " + carouselMode);

                    // Carousel mode starts a fresh cycle and fetches through the admobb channel.
                    // Other modes ask duAd to load, and do nothing if setPlacementIdAndLoad has
                    // not run yet.
                    if ((carouselMode == 1 && carouselEnabled) ||
                            (carouselMode == 2 && !carouselEnabled) ||
                            (carouselMode == 3)) {

                        errorRetryCount.set(0);
                        firstError = true;
                        loadFromChannel("admobb");
                    } else {
                        if (null != duAd) {
                            duAd.load();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        LogHelper.d(logTag, "w:" + w + ", h:" + h);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 监听广告请求状态
     *
     * 在onAdLoaded会获取到广告宽高，getGAdSize().getHeightInPixels()/getGAdSize().getWidthInPixels()可以动态控制BannerView的宽高
     */
    public void setBannerListener(BannerAdListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void setPlacementIdAndLoad(int placementId) {
        setPlacementIdAndLoad(placementId, 1);
    }

    public void setPlacementIdAndLoad(int placementId, int loadMode) {
        // Only the first positive id is accepted; later calls and ids of 0 or less are ignored, so
        // each view creates its DuNativeAd once.
        if (this.placementId <= 0 && placementId > 0) {
            this.placementId = placementId;

            this.loadMode = loadMode;
            createAndFill();
        }
    }

}
