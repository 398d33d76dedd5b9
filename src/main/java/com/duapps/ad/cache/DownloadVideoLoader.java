/*
 * Keeps a per-slot cache of downloaded video ads. It fetches native ads, keeps up to ten that have
 * a video controller, downloads their media one at a time and tells listeners as each file becomes
 * ready. All work is posted as messages to a private HandlerThread: message 10 fetches a fresh ad
 * list through AdConfig.loadNativeAds, and message 152 splits the loaded ads into ones already on
 * disk and a download queue. Download callbacks chain into downloadNext so the queue drains
 * serially. onEvent reacts to network, config, cache-empty and playback events to resume waits,
 * fetch ads again and report playback. init must run first, since it schedules the first fetch and
 * registers the event observers.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.video.AdResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * <p>
 * 功能：负责视频广告的下载，存储
 */
public class DownloadVideoLoader extends AbstractAdLoader<AdLoadListener> implements Handler.Callback, NetworkEventHub.NetworkEventListener {

    private static final String TAG = DownloadVideoLoader.class.getSimpleName();

    /**
     * 可用广告数低于3时，继续下载
     */
    private static final int MIN_AVAILABLE_COUNT = 3;
    /**
     * Ads waiting for download, taken from the head by downloadNext. A failed ad retried on an
     * unsuitable network goes back at index 0, so it comes first once the network or config event
     * arrives.
     */
    private final List<CachedAd> downloadQueue = Collections.synchronizedList(new LinkedList<CachedAd>());

    /**
     * Bound to the loader's own HandlerThread, so handleMessage, and with it every refresh and
     * cache check, runs one message at a time on that thread.
     */
    private final Handler handler;

    /**
     * Counts consecutive empty or failed fetches. noAdsLoaded retries while it is at most
     * getAdType(), and a successful fetch resets it to 0.
     */
    private int noAdRetryCount = 0;

    // 按key保存广告，用于事件回调时查找
    private final Map<String, CachedAd> adsById = new ConcurrentHashMap<String, CachedAd>();

    /**
     * Ads from the latest fetch, at most ten. The list is replaced on each successful fetch and
     * gives the total from which started and failed ads are subtracted to see how many are left to
     * play.
     */
    private final List<CachedAd> loadedAds = Collections.synchronizedList(new LinkedList<CachedAd>());

    /**
     * startEventCount counts play-start events and downloadErrorCount counts ads that failed
     * twice. Both reset on each fetch and are subtracted from loadedAds.size() to decide when a
     * new fetch is due.
     */
    private int startEventCount = 0;
    private int downloadErrorCount = 0;

    /**
     * 当前已经下载失败的次数.最多尝试10次，每次间隔3s
     */
    private int downloadErrorRetryCount = 0;

    /**
     * Starts a dedicated HandlerThread named after the slot; every message this loader posts is
     * handled on it.
     */
    public DownloadVideoLoader(Context context, int sid) {
        super(context, sid, "download");

        HandlerThread thread = new HandlerThread("dlVideo:" + sid);
        thread.start();

        handler = new Handler(thread.getLooper(), this);
    }

    @Override
    public final void init(Context context, ChannelConfig config) {
        // A null config keeps whatever config the loader already holds.
        if (config != null) {
            this.config = config;
            new StringBuilder().append(sid).append("-> isEmpty ->").append(config.useDefault).append("-> isOnlyWifi ->").append(config.needsConnectEvidence("download"));
        }

        // Runs at most once. The first call queues an immediate fetch and subscribes to three keys
        // offset by sid, which onEvent matches after subtracting sid (241 for cache empty, 65281
        // for playback state, 1048563 for playback reporting).
        if (!initialized && !refreshing) {
            scheduleRefresh(0, "init");
            // 播放状态事件、视频上报事件、缓存为空事件
            NetworkEventHub.instance.addObserver(65281 + sid, this);
            NetworkEventHub.instance.addObserver(1048563 + sid, this);
            NetworkEventHub.instance.addObserver(sid + 241, this);
            initialized = true;
        }
    }

    /**
     * These lifecycle and load hooks do nothing here; fetching is driven only by scheduleRefresh
     * messages and events.
     */
    @Override
    public final void onPause() {

    }

    @Override
    public final void onResume() {

    }

    @Override
    public final void onRetry() {

    }

    @Override
    public final void scheduleLoad(long delay) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // What 10 performs a fetch; what 152 runs checkCachedAds after a fetch has stored its ads.
        switch (msg.what) {
            case 10:
                // Dropping other pending refreshes collapses several queued requests into this
                // one.
                handler.removeMessages(10);
                // A fetch already in flight wins: this request is dropped rather than deferred,
                // and adArrivalListener clears the flag when the fetch answers.
                if (refreshing) {
                    return false;
                }
                if (!SystemUtils.isNetworkAvailable(context)) {
                    // 如果网络不满足，在30s后重试，相当于有了心跳
                    handler.sendEmptyMessageDelayed(10, 30 * 1000);
                    // Without a network the request is queued again every 30 s and also waits for
                    // CN_AVAILABLE on key 8; whichever comes first triggers the fetch.
                    waitingForCnNetwork = true;
                    NetworkEventHub.instance.addObserver(8, this);
                    return false;
                }

                // The reason string only travels along for logging.
                final String reason = (String) msg.obj;
                refreshNow(reason);
                break;
            case 152:
                handler.removeMessages(152);
                checkCachedAds();
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Posts message 10 carrying the reason. The delay is in milliseconds, so 0 means as soon as
     * the worker thread is free.
     */
    private void scheduleRefresh(final long delay, final String reason) {
        handler.sendMessageDelayed(handler.obtainMessage(10, reason), delay);
    }

    /**
     * 获取到了广告的回调
     */
    private AdListArrivalListener adArrivalListener = new AdListArrivalListener() {

        @Override
        public void onAdLoaded(List<NativeAd> ads) {
            // Cleared first, so a later refresh request is accepted whatever the outcome below.
            refreshing = false;

            // A null or empty list, and a list with no video ad, both fall into noAdsLoaded's
            // delayed retry.
            if (null == ads || ads.size() <= 0) {
                noAdsLoaded(null);
                return;
            }

            new StringBuilder().append(sid).append("->onAdLoaded: count -> ").append(ads.size());

            List<CachedAd> shuffledAds = new ArrayList<CachedAd>();
            // 只保留视频广告
            for (NativeAd ad : ads) {
                if (ad.getVideoController() != null) {
                    shuffledAds.add(new CachedAd(ad, sid));
                }
            }

            // Example: 14 ads of which 12 carry a video controller give count 12 and fireCount 10,
            // so the last two are dropped.
            int count = shuffledAds.size();
            // 最多取10个广告
            final int fireCount = 10 > count ? count : 10;
            if (count <= 0) {
                noAdsLoaded(null);
                return;
            }

            // The counters reset along with the new list. adsById and the registry are only added
            // to here; an entry leaves them when the ad's RAD event arrives in onEvent.
            synchronized (adsById) {
                loadedAds.clear();
                startEventCount = 0;
                downloadErrorCount = 0;
                noAdRetryCount = 0;
                for (int i = 0; i < fireCount; i++) {
                    final CachedAd ad = shuffledAds.get(i);
                    // hold reference
                    adsById.put(ad.getCacheKey(), ad);
                    AdCacheRegistry.getInstance().channels.put(ad.getCacheKey(), ad);
                    loadedAds.add(ad);
                }
                new StringBuilder().append(sid).append("->store data into cache list -- list.size = ").append(loadedAds.size());
                AdConfig.debugLog();
            }
            // check cached ads
            handler.removeMessages(10);
            // Cancels any pending fetch, then hands the new list to checkCachedAds on the worker
            // thread.
            handler.sendEmptyMessage(152);
        }

        @Override
        public void onAdError(AdError error) {
            // Any load error counts as an empty fetch for retries; the original error is passed on
            // once retries run out.
            refreshing = false;
            Log.w("AD_LOAD_ERROR", sid + "->" + String.valueOf(error.getErrorCode()) + " ---> ad load error:" + error.getErrorMessage());
            noAdsLoaded(error);
        }
    };

    /**
     * 没有拉取到广告时，延时重试；超过重试次数后通知错误
     */
    private void noAdsLoaded(AdError error) {
        new StringBuilder().append(sid).append("->noAdsLoaded will retry......").append(error != null ? error.getErrorMessage() : "adError null");
        AdConfig.debugLog();
        // If getAdType() returns 1, counts 0 and 1 each schedule a new fetch 25 s later, and the
        // third failure notifies listeners with event 4.
        if (noAdRetryCount <= getAdType()) {
            scheduleRefresh(25000, "--> noAdsLoaded");
            noAdRetryCount++;
        } else if (error != null) {
            // The counter is not reset here, so every further failure also notifies until a fetch
            // succeeds.
            notifyListeners(4, error);
        } else {
            notifyListeners(4, new AdError(1001, sid + "->No video ad available, please check your config."));
        }
    }

    /**
     * 真正去刷新广告的地方
     *
     * @param reason
     */
    private void refreshNow(final String reason) {

        Context ctx = context;

        // Set before the asynchronous load, so handleMessage ignores further refresh messages
        // until adArrivalListener answers.
        refreshing = true;
        new StringBuilder().append(sid).append("-> start to refresh , reason is :").append(reason);
        AdConfig.loadNativeAds(ctx, sid, adArrivalListener);
    }

    /**
     * 上报视频相关的事件
     *
     * @param type       视频事件：开始播放、播放进度、播放完成等
     * @param ad         视频相关的广告实体
     * @param autoPlay   是否自动播放
     * @param muteStatus 静音状态
     */
    private void reportVideoEvent(int type, CachedAd ad, boolean autoPlay, boolean muteStatus) {
        // The booleans become 1 or 0 flags in the report.
        AdReporter.reportDownload(context, sid, type, ad.secondaryKey, ad.adId, muteStatus ? 1 : 0, autoPlay ? 1 : 0);
    }

    /**
     * 触发开始下载的入口
     */
    private boolean downloadNext() {
        // Returns true when a download started, or when the wait for network was registered on a
        // config without useDefault. Returns false when the queue is empty, a config update is
        // awaited or another download is running.
        if (downloadQueue.size() <= 0) {
            new StringBuilder().append(sid).append("trigger downloadNext but no ad in ad queue");
            return false;
        }
        if (!isNetworkSatisfied()) {
            // With useDefault set, the wait is on config event 9 rather than network event 8;
            // onEvent calls downloadNext again when the matching flag is set.
            if (config.useDefault) {
                new StringBuilder().append(sid).append("->network not satisfy --> config empty");
                NetworkEventHub.instance.addObserver(9, this);
                waitingForConfig = true;
            } else {
                new StringBuilder().append(sid).append("->network not satisfy wait for network");
                NetworkEventHub.instance.addObserver(8, this);
                waitingForNetwork = true;
                return true;
            }
            return false;
        }

        /**
         * 当发现有一个正在下载的视频，不再继续执行（同一时刻，只能有一个在下载）
         */
        if (currentAd != null) {
            new StringBuilder().append(sid).append("already downloading");
            return false;
        }
        // The ad is removed only when it can actually start, so the waits above leave the queue
        // intact.
        final CachedAd ad = downloadQueue.remove(0);
        startDownload(ad);
        return true;
    }

    /**
     * The ad being downloaded, or null. startDownload sets it and both download callbacks clear
     * it. It limits the queue to one transfer at a time and tells the play-start logic whether
     * more media is on its way.
     */
    private CachedAd currentAd;

    /**
     * 开始下载
     */
    private void startDownload(CachedAd ad) {
        if (null == ad) {
            return;
        }

        // Marks the slot busy before the asynchronous call, so a downloadNext triggered by an
        // event in the meantime does nothing.
        currentAd = ad;
        ad.mediaType = CachedAd.AdState.DOWNLOADING;

        // Elapsed-realtime stamp used for the download time in the completion stats.
        final long downloadStartTime = SystemClock.elapsedRealtime();

        DownloadManager.getInstance().download(ad.key, new DownloadManager.DownloadCallback() {

            @Override
            public void onProgress(int percent) {
                // Logs only at exact multiples of 20 percent.
                if (percent % 20 == 0) {
                    AdLog.printDebug("cache res downloading progress: " + percent);
                }
            }

            @Override
            public void onError(Object obj) {
                // Frees the slot at once. The retry path below calls startDownload directly, so it
                // does not need downloadNext.
                currentAd = null;
                new StringBuilder().append(sid).append("->download error : ").append(obj);
                AdConfig.debugLog();

                // Each ad gets one retry. With downloadRetries 0 it retries at once or defers; a
                // second failure, with downloadRetries 1, marks the ad FAILED.
                if (ad.downloadRetries <= 0) {
                    // retry
                    ad.downloadRetries++;
                    // On an unsuitable network the retry is deferred: the ad goes back to the
                    // head of the queue, so the network or config event resumes with it.
                    if (!isNetworkSatisfied()) {
                        downloadQueue.add(0, ad);
                        if (config.useDefault) {
                            new StringBuilder().append(sid).append("->network not satisfy --> config empty");

                            NetworkEventHub.instance.addObserver(9, DownloadVideoLoader.this);
                            waitingForConfig = true;

                        } else {
                            new StringBuilder().append(sid).append("->network not satisfy wait for network");
                            NetworkEventHub.instance.addObserver(8, DownloadVideoLoader.this);
                            waitingForNetwork = true;
                        }
                    } else {
                        startDownload(ad);
                    }
                } else {
                    // Counted so the play-start logic no longer expects this ad to be playable.
                    downloadErrorCount++;
                    ad.mediaType = CachedAd.AdState.FAILED;
                    // Once the queue is empty and at most one ad is ready, a new fetch is
                    // scheduled 3 s later, up to ten times in a row. The counter keeps rising past
                    // 10 without scheduling and returns to 0 only on a completed download.
                    if (downloadQueue.size() <= 0) {
                        int readyAdCount = VideoCacheManager.getInstance().getCachedCount(sid, "download");
                        new StringBuilder().append(sid).append("->readyAdCount is :").append(readyAdCount).append("，downloadErrorRetryCount is ").append(downloadErrorRetryCount);
                        AdConfig.debugLog();
                        /**
                         * 下载出错，队列中已经没有资源，并且已经缓存的资源<=1时，主动拉取新的广告
                         */
                        if (readyAdCount <= 1) {
                            if (downloadErrorRetryCount < 10) {
                                scheduleRefresh(3000, "onError, downloadErrorRetryCount :" + downloadErrorRetryCount + ",readyAdCount :" + readyAdCount);
                            }
                            downloadErrorRetryCount++;
                        }

                    } else {
                        new StringBuilder().append(sid).append("->error happens again, trigger downloadNext");
                        AdConfig.debugLog();
                        // Otherwise the next queued ad takes the freed slot.
                        downloadNext();
                    }
                }


                // Only runtime exceptions get their message logged; other error objects are not
                // logged here.
                if (obj instanceof RuntimeException) {
                    final RuntimeException re = (RuntimeException) obj;
                    AdLog.printDebug("cache download error: " + re + "\n" + re.getMessage());
                }
            }

            @Override
            public void onComplete(String path, int contentLength, boolean cached) {
                currentAd = null;
                // Any success ends the error streak, so fetches triggered by later errors are
                // allowed again.
                downloadErrorRetryCount = 0;
                ad.extra = path;
                ad.mediaType = CachedAd.AdState.DOWNLOADED;
                notifyAdReady(ad);
                final long delta = SystemClock.elapsedRealtime() - downloadStartTime;
                // Stats go out only for a fresh transfer; a file served from the download cache is
                // reported ready without them. delta is the elapsed time in ms, and contentLength
                // is the size given by the download manager.
                if (!cached) {
                    final String adId = ad.secondaryKey;
                    final long downloadId = ad.adId;
                    // A JSON error only drops this stats record and leaves the download flow
                    // unchanged.
                    try {
                        JSONStringer js = new JSONStringer().object().key("key").value("vde").key("id").value(downloadId).key("logid").value(adId).key("tsi").value(delta).key("len").value(contentLength).key("ts").value(System.currentTimeMillis()).endObject();
                        AdReporter.sendStats(context, js.toString());
                    } catch (JSONException ignored) {
                    }
                }
                // The freed slot goes to the next queued ad.
                downloadNext();
            }
        });
    }

    /**
     * 通知监听者视频广告已就绪
     *
     * @param ad
     */
    private void notifyAdReady(CachedAd ad) {
        new StringBuilder().append(sid).append("->onAdReady: video res -> ").append(ad.extra);
        AdConfig.debugLog();
        // Listeners receive event 3 with a VideoReadyEvent wrapping the ad and slot.
        notifyListeners(3, new VideoReadyEvent(ad, sid));
    }

    /**
     * 检查已加载的广告：已有本地缓存的直接通知就绪，其余加入下载队列
     */
    private void checkCachedAds() {
        // Only PENDING ads are considered, so ads that are already downloaded, downloading or
        // failed are left alone.
        if (loadedAds != null && loadedAds.size() > 0) {
            int readyCount;
            synchronized (downloadQueue) {
                readyCount = 0;
                for (CachedAd ad : loadedAds) {
                    if (ad.mediaType == CachedAd.AdState.PENDING) {
                        // A non-empty path means the media is already on disk, so the ad is ready
                        // without a download.
                        final String path = DownloadManager.getInstance().findCachedKey(ad.key);
                        if (!TextUtils.isEmpty(path)) {
                            ad.extra = path;
                            ad.mediaType = CachedAd.AdState.DOWNLOADED;
                            notifyAdReady(ad);
                            readyCount++;
                            continue;
                        }
                        downloadQueue.add(ad);
                    }
                }
            }
            new StringBuilder().append(sid).append("->readyAdSize:").append(readyCount).append(",needDownloadAdSize:").append(downloadQueue.size());
            AdConfig.debugLog();
            // Downloads start only while three or fewer ads were found ready. With five cached
            // ads, for example, the queue waits until a play-start event asks for more.
            if (readyCount <= 3) {
                downloadNext();
            }
        }
    }

    /**
     * 网络可用，并且配置只允许WIFI下载时当前为WIFI网络
     *
     * @return
     */
    private boolean isNetworkSatisfied() {
        // Also reloads the slot's config whenever a network is present, so config fields read
        // afterwards in downloadNext and onError reflect the latest stored config.
        boolean ok = false;

        final Context ctx = context;
        if (SystemUtils.isNetworkAvailable(ctx)) {
            config = ChannelConfig.loadConfig(sid);

            // When the config demands it, only network type 1 passes; otherwise any available
            // network does.
            if (config.needsConnectEvidence("download")) {
                final int netType = SystemUtils.getNetworkType(ctx);
                ok = (netType == 1);
            } else {
                ok = true;
            }
        }

        return ok;
    }

    /**
     * 用于标记等待网络恢复
     */
    private boolean waitingForNetwork = false;
    /**
     * Set when a refresh is held back for lack of network; a CN_AVAILABLE event then triggers the
     * fetch. waitingForNetwork does the same for held-back downloads on CW_AVAILABLE.
     */
    private boolean waitingForCnNetwork = false;

    /**
     * 用于标记等待配置更新
     */
    private boolean waitingForConfig = false;

    /**
     * True from refreshNow until adArrivalListener answers; while it is set, refresh messages are
     * dropped.
     */
    private boolean refreshing;

    @Override
    public final boolean onEvent(int key, String action, Object obj) {
        // Keys 8 and 9 arrive without an offset. All other keys are matched after subtracting sid,
        // using the offsets registered in init.
        switch (key) {
            // 网络变化
            case 8:
                if ("CW_AVAILABLE".equals(action)) {
                    // Each flag lets its event act once; an event that arrives while the flag is
                    // clear is ignored.
                    if (waitingForNetwork) {
                        waitingForNetwork = false;
                        new StringBuilder().append(sid).append("->network satisfy msg key is ").append(action).append(" start to download Next");

                        downloadNext();
                    }
                } else if ("CN_AVAILABLE".equals(action)) {
                    if (waitingForCnNetwork) {
                        waitingForCnNetwork = false;
                        new StringBuilder().append(sid).append("->network satisfy msg key is ").append(action).append(" start to triggerRequestAd");

                        scheduleRefresh(0, "network coming");
                    }
                }
                break;
            // 配置更新
            case 9:
                new StringBuilder().append(sid).append("->video config update ");
                if (waitingForConfig) {
                    waitingForConfig = false;
                    downloadNext();
                }
                break;
            default:
                switch (key - sid) {
                    case 241:
                        if ("download".equals(action)) {
                            // The payload is the slot whose cache ran empty; only a matching slot
                            // fetches again, 1 s later.
                            int emptySid = (int) obj;
                            if (emptySid == sid) {
                                scheduleRefresh(1000, sid + "->cache empty , trigger next");

                            }
                        }
                        break;
                    case 65281:
                        final CachedAd eventAd = (CachedAd) obj;
                        // Only events whose ad belongs to this slot are handled.
                        if (eventAd.slot == sid) {
                            if ("RAC".equals(action)) {
                                notifyListeners(1, null);
                            }
                            if ("RVS".equals(action)) {
                                // Each start of playback tops up the cache: with fewer than
                                // MIN_AVAILABLE_COUNT ready ads, the next queued download starts.
                                int readyCount = VideoCacheManager.getInstance().getCachedCount(sid, "download");
                                if (readyCount < MIN_AVAILABLE_COUNT) {
                                    new StringBuilder().append(sid).append("->ready size less than 3, download next");
                                    downloadNext();
                                }
                                //try to get the ad with all data
                                final String cacheKey = eventAd.getCacheKey();
                                final CachedAd ad = adsById.get(cacheKey);
                                if (null != ad) {
                                    ad.mediaType = CachedAd.AdState.PLAYING;
                                }
                                startEventCount++;
                                // Example: 10 loaded ads, 7 starts and 3 double failures leave
                                // remain at 0, so a fetch is scheduled. A fetch is also scheduled
                                // when nothing is ready and nothing is downloading.
                                int remain = loadedAds.size() - startEventCount - downloadErrorCount;
                                if ((readyCount <= 0 && currentAd == null) || remain <= 0) {
                                    scheduleRefresh(0, new StringBuilder().append(sid).append("->triggerRequestAd by start event, remain count->").append(remain).append(",readyCount->").append(readyCount).append(",downloading:").append(currentAd != null).toString());

                                }

                            }
                            // RVE marks completion, which the later RAD event reads as the
                            // finished flag.
                            if ("RVE".equals(action)) {
                                final CachedAd ad = adsById.get(eventAd.getCacheKey());
                                if (ad != null) {
                                    ad.mediaType = CachedAd.AdState.COMPLETED;
                                }
                            }
                            if ("RVC".equals(action)) {
                                final CachedAd ad = adsById.get(eventAd.getCacheKey());
                                // The click flag feeds the RAD result. The external callback is
                                // wrapped so that its exceptions do not stop event handling.
                                if (ad != null) {
                                    ad.clicked = true;
                                }
                                if (AdConfig.callback != null) {
                                    try {
                                        AdConfig.callback.onClick(sid, "download");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                            if ("RAD".equals(action)) {
                                final String cacheKey = eventAd.getCacheKey();
                                final CachedAd ad = adsById.get(cacheKey);
                                // Both flags stay false when the ad is unknown, for example after
                                // its RAD was already handled; listeners still get event 2.
                                boolean finished = false;
                                boolean clicked = false;
                                if (ad != null) {
                                    // RAD releases the ad: it leaves adsById and the registry here
                                    // and nowhere else.
                                    adsById.remove(cacheKey);
                                    AdCacheRegistry.getInstance().channels.remove(cacheKey);
                                    finished = ad.mediaType == CachedAd.AdState.COMPLETED;
                                    clicked = ad.clicked;
                                }
                                notifyListeners(2, new AdResult(finished, clicked));
                            }
                        }
                        break;
                    case 1048563:
                        if (obj != null) {
                            // This key carries reporting data: the ad in payload, plus repeatable
                            // and retryable, which reportVideoEvent receives as autoPlay and
                            // muteStatus.
                            final NetworkEventHub.NetworkEventData event = (NetworkEventHub.NetworkEventData) obj;
                            if (event.payload != null) {
                                final CachedAd ad = (CachedAd) event.payload;
                                if (ad.slot == sid) {
                                    "RAC".equals(action);
                                    // Start, end, RVCC and RVR map to report types 1, 2, 3 and 4.
                                    if ("RVS".equals(action)) {
                                        reportVideoEvent(1, ad, event.repeatable, event.retryable);
                                    }
                                    if ("PKP".equals(action)) {
                                        new StringBuilder().append(sid).append("->kep point data:").append(event.ratio).append(",").append(event.code).append(",").append(event.level);
                                        AdConfig.debugLog();
                                        // 按四分之一进度上报关键点
                                        int round = Math.round(event.ratio / 0.25F);
                                        // round(ratio / 0.25) picks the quarter. 0.25 gives 1 and
                                        // report 100, 0.5 gives 2 and report 101, and any other
                                        // result, such as 3 for 0.75, gives 102. For example, 0.3
                                        // rounds to 1 and reports 100.
                                        reportVideoEvent(round == 1 ? 100 : round == 2 ? 101 : 102, ad, event.repeatable, event.retryable);
                                    }
                                    if ("RVE".equals(action)) {
                                        reportVideoEvent(2, ad, event.repeatable, event.retryable);
                                    }
                                    if ("RVCC".equals(action)) {
                                        reportVideoEvent(3, ad, event.repeatable, event.retryable);
                                    }
                                    if ("RVR".equals(action)) {
                                        reportVideoEvent(4, ad, event.repeatable, event.retryable);
                                    }
                                }
                            }
                        }
                        break;
                }
                break;
        }

        return false;
    }
}
