/*
 * Presents one AdData entry as a NativeAd, whose getters return its fields or null when there is
 * no data, and wires click and touch tracking onto views. registerViewForInteraction attaches one
 * ClickTouchListener to every clickable view and records the registered view in a static weak map,
 * so another ad registering on the same view can first unregister this one; it then reports a show
 * and, when possible, impression tracking. A click notifies the callback and passes the data to a
 * lazily created AdClickHandler, while ACTION_DOWN touches record the touch position relative to
 * the registered view. unregisterView and destroy detach the listeners and remove the map entry.
 */
package com.duapps.ad;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.stats.AdClickHandler;
import com.duapps.ad.stats.AdStatsData;
import com.duapps.ad.stats.ClickStats;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class AdDataNativeAd implements NativeAd {
    private static final String TAG = DuNativeAd.class.getSimpleName();
    /**
     * Replaced on every registration and shared by all clickable views of that registration.
     */
    private ClickTouchListener clickListener;
    private AdData adData;
    private Context context;
    /**
     * Created on the first click and reused for later clicks.
     */
    private AdClickHandler clickHandler;
    private View registeredView;
    /**
     * When null, onTouch returns false, so touch events are not consumed and clicks still fire.
     */
    private View.OnTouchListener touchListener;
    private DuAdDataCallBack adCallback;
    private List<View> clickableViews;
    /**
     * Map from View -> NativeAd for fast unregistration in NativeAd.unregisterView()
     */
    private static WeakHashMap<View, WeakReference<AdDataNativeAd>> nativeAdsByView = new WeakHashMap<View, WeakReference<AdDataNativeAd>>();

    public AdDataNativeAd(Context context, AdData adData, DuAdDataCallBack callBack) {
        this.adData = adData;
        this.context = context;
        this.adCallback = callBack;
        clickableViews = new ArrayList<View>();
    }

    /**
     * The same listener object handles both clicks and touches, so touch data recorded on
     * ACTION_DOWN is available to the following onClick.
     */
    private void addClickableView(View view) {
        clickableViews.add(view);
        view.setOnClickListener(clickListener);
        view.setOnTouchListener(clickListener);
    }

    /**
     * Depth-first, parent before children and including the root: a group with two leaf children
     * yields [group, child1, child2].
     */
    private void collectViews(List<View> views, View view) {
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, size = group.getChildCount(); i < size; ++i) {
                collectViews(views, group.getChildAt(i));
            }
        }
    }

    private boolean hasAdData() {
        return adData != null;
    }

    /**
     * Detaches both listeners from every view of the current registration and empties the list.
     */
    private void clearClickListeners() {
        for (View view : clickableViews) {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        }
        clickableViews.clear();
    }

    @Override
    public void destroy() {
        // With the callback gone, later clicks are not reported to it. Unlike unregisterView, this
        // removes the map entry without checking which ad owns it and never throws.
        this.adCallback = null;
        clearClickListeners();

        if (registeredView != null) {
            nativeAdsByView.remove(registeredView);
            registeredView = null;
        }
    }

    @Override
    public String getAdBody() {
        return !hasAdData() ? null : adData.body;
    }

    @Override
    public String getAdCallToAction() {
        return !hasAdData() ? null : adData.callToAction;
    }

    @Override
    public int getAdChannelType() {
        return 12;
    }

    @Override
    public String getAdCoverImageUrl() {
        return !hasAdData() ? null : adData.coverImageUrl;
    }

    @Override
    public String getAdIconUrl() {
        return !hasAdData() ? null : adData.iconUrl;
    }

    @Override
    public String getAdSocialContext() {
        return !hasAdData() ? null : adData.socialContext;
    }

    @Override
    public String getAdSource() {
        return !hasAdData() ? null : adData.sourceType;
    }

    @Override
    public float getAdStarRating() {
        return 0;
    }

    @Override
    public String getAdTitle() {
        return !hasAdData() ? null : adData.title;
    }

    @Override
    public int getAdmobAdType() {
        return 0;
    }

    @Override
    public String getBrand() {
        return null;
    }

    @Override
    public View getCardView() {
        return null;
    }

    @Override
    public String getGifUrl() {
        return null;
    }

    @Override
    public String getId() {
        return !hasAdData() ? null : String.valueOf(adData.id);
    }

    @Override
    public String getPkgName() {
        return !hasAdData() ? null : adData.pkgName;
    }

    @Override
    public Object getRealData() {
        return adData;
    }

    @Override
    public int getSid() {
        return adData != null ? adData.sid : -1002;
    }

    @Override
    public String getSourceType() {
        return !hasAdData() ? null : adData.sourceType;
    }

    @Override
    public DuVideoController getVideoController() {
        // Builds a new controller on each call; returns null when there is no data or no video
        // URL.
        return !hasAdData() || adData.videoUrl == null ? null
                : new DuVideoController(adData.videoUrl, String.valueOf(adData.id), adData.keyMillis);
    }

    @Override
    public void registerViewForInteraction(View destView) {
        // Every view in the tree, root included, becomes clickable.
        List<View> clickables = new ArrayList<View>();
        collectViews(clickables, destView);
        registerViewForInteraction(destView,clickables);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickables) {
        // The argument checks throw before any state changes, while missing data only logs and
        // returns, which leaves an earlier registration in place.
        if (view == null) {
            throw new IllegalArgumentException("Must provide a view");
        }
        if (clickables == null || clickables.size() == 0) {
            throw new IllegalArgumentException("Invalid set of clickable views");
        }
        if (!hasAdData()) {
            LogHelper.e(TAG, "Ad not loaded");
            return;
        }
        // Registering again first detaches this ad from its previous view.
        if (registeredView != null) {
            LogHelper.w(TAG, "Native Ad was already registered with a View, Auto unregistering and proceeding");
            unregisterView();
        }
        // If a different live ad still owns this view, it is unregistered through its own
        // unregisterView, whose ownership check passes for that ad.
        if (nativeAdsByView.containsKey(view) && nativeAdsByView.get(view).get() != null) {
            nativeAdsByView.get(view).get().unregisterView();
        }
        // A fresh listener starts with touchRecorded false, so touch data is not carried over from
        // a previous registration.
        clickListener = new ClickTouchListener();
        registeredView = view;
        for (View clickable : clickables) {
            addClickableView(clickable);
        }
        nativeAdsByView.put(registeredView, new WeakReference<>(this));
        // A show is reported on every registration; impression tracking also needs non-empty
        // impressionUrls and a working network.
        ClickStats.reportShow(context, new AdStatsData(adData));
        if (adData.impressionUrls != null && adData.impressionUrls.length > 0 && NetworkUtils.isNetworkAvailable(context)) {
            ClickStats.reportImpressionTracking(context, adData);
        }
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack listener) {
        this.adCallback = listener;
    }

    @Override
    public void unregisterView() {
        if (registeredView != null) {
            //ensure unregister operation is only effect on it self
            if (nativeAdsByView.containsKey(registeredView) && nativeAdsByView.get(registeredView).get() == this) {
                nativeAdsByView.remove(registeredView);
                clearClickListeners();
                registeredView = null;
            } else {
                throw new IllegalArgumentException("View not regitered with this NativeAd");
            }
        }
    }

    class ClickTouchListener implements View.OnClickListener, View.OnTouchListener {

        private float windowX;
        private float windowY;
        private int touchX;
        private int touchY;
        private int viewWidth;
        private int viewHeight;
        private int visibleWidth;
        private int visibleHeight;
        private boolean touchRecorded;

        @Override
        public void onClick(View view) {
            if (adCallback != null) {
                adCallback.onAdClick();
            }
            // touchRecorded is set only by an ACTION_DOWN in onTouch; without it the click is
            // still handled, and only a hint is logged.
            if (!touchRecorded) {
                LogHelper.d(TAG, "No touch data recorded,please ensure touch events reach the ad View" +
                        " by returning false if you intercept the event.");
            }
            if (clickHandler == null) {
                clickHandler = new AdClickHandler(context);
            }
            if (hasAdData()) {
                LogHelper.d(TAG, "mClickHandler handleClick");
                clickHandler.handleClick(new AdStatsData(adData));
                // Click tracking needs non-empty clickUrls and network, just as impression
                // tracking does at registration.
                if (adData.clickUrls != null && adData.clickUrls.length > 0 && NetworkUtils.isNetworkAvailable(context)) {
                    ClickStats.reportClickTracking(context, adData);
                }
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only ACTION_DOWN updates the stored geometry; move and up events are passed on
            // without recording.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (registeredView != null) {
                    //store layout params of registered view,calculate proper touch x-y
                    //when user touches this View
                    this.viewWidth = registeredView.getWidth();
                    this.viewHeight = registeredView.getHeight();

                    //registered view's position in the window
                    int[] registeredViewWindowCoords = new int[2];
                    registeredView.getLocationInWindow(registeredViewWindowCoords);
                    this.windowX = registeredViewWindowCoords[0];
                    this.windowY = registeredViewWindowCoords[1];

                    //registered view's currently visible width/height
                    Rect visibleRect = new Rect();
                    // Only the visible portion is measured, so a partly scrolled-off view gives
                    // smaller values than its width and height.
                    registeredView.getGlobalVisibleRect(visibleRect);
                    this.visibleWidth = visibleRect.width();
                    this.visibleHeight = visibleRect.height();

                    //touch x-y relative to the registered view
                    int[] touchedViewWindowCoords = new int[2];
                    view.getLocationInWindow(touchedViewWindowCoords);
                    // Converts from touched-view to registered-view coordinates: event x 10 in a
                    // child at window x 100, with the registered view at window x 80, gives touchX
                    // 30.
                    this.touchX = (int) event.getX() + touchedViewWindowCoords[0] -
                            registeredViewWindowCoords[0];
                    this.touchY = (int) event.getY() + touchedViewWindowCoords[1] -
                            registeredViewWindowCoords[1];
                    this.touchRecorded = true;
                }
            }
            // The value returned decides whether the event is consumed; false lets the view go on
            // to produce a click.
            return touchListener != null ?
                    touchListener.onTouch(view, event) : false;
        }
    }
}
