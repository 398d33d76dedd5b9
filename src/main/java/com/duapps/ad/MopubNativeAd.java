/*
 * Presents a loaded MoPub ad (MPData) as a NativeAd and tracks interaction with the views that
 * display it. Registering a view attaches one TouchTracker as click and touch listener to each
 * clickable view and records this ad as the view's owner in a static map shared by all instances.
 * Registration also reports a show and a MoPub impression. A click notifies the listener, records
 * the click and sends the MoPub click report on the thread pool. unregisterView and destroy detach
 * the listeners and drop the ownership entry. Getters read from MPData and fall back to null or
 * 4.5 when it is absent.
 */
package com.duapps.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.ThreadPool;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.mopub.model.MPData;
import com.duapps.ad.stats.AdClickHandler;
import com.duapps.ad.stats.AdStatsData;
import com.duapps.ad.stats.ClickStats;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

@SuppressWarnings("JavaDoc")
public class MopubNativeAd implements NativeAd {
	private static final String TAG = MopubNativeAd.class.getSimpleName();

	/**
	 * A new tracker is made on each registration, so touch data from an earlier registration is
	 * not carried over.
	 */
	private TouchTracker clickListener;
	private MPData mopubData;
	private AdClickHandler clickReporter;
	/**
	 * Views that currently carry this ad's listeners; clearClickListeners detaches and clears them
	 * together.
	 */
	private List<View> clickableViews;
	private View registeredView;
	private DuAdDataCallBack adListener;
	private View.OnTouchListener touchListener;
	private int sid;
	private Context context;

	public MopubNativeAd(Context context, int sid, MPData data) {

		this.mopubData = data;
		this.context = context;
		this.sid = sid;
		clickableViews = new ArrayList<View>();
	}

	/**
	 * Only views passed through here reach the field list, so only they are detached later.
	 */
	private void addClickListener(View clickableView) {
		clickableViews.add(clickableView);
		clickableView.setOnClickListener(clickListener);
		clickableView.setOnTouchListener(clickListener);
	}

	/**
	 * Recursively traverse the view tree starting from "view" and add every
	 * view found into the "clickableViews" set.
	 */
	private void collectViews(List<View> clickableViews, View view) {
		// The root view is added along with every descendant, so the whole ad layout becomes
		// clickable.
		clickableViews.add(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				collectViews(clickableViews, group.getChildAt(i));
			}
		}
	}

	private boolean hasData() {
		return mopubData != null;

	}

	private void clearClickListeners() {
		for (View clickableView : clickableViews) {
			clickableView.setOnClickListener(null);
			clickableView.setOnTouchListener(null);
		}
		clickableViews.clear();
	}

	@Override
	public void setMobulaAdListener(DuAdDataCallBack callback) {
		adListener = callback;
	}

	@Override
	public void registerViewForInteraction(View view) {
		List<View> allChildren = new ArrayList<View>();
		collectViews(allChildren, view);
		registerViewForInteraction(view, allChildren);
	}

	@Override
	public void registerViewForInteraction(View view, List<View> clickableViews) {
		if (view == null) {
			throw new IllegalArgumentException("Must provide a view");
		}
		if (clickableViews == null || clickableViews.size() == 0) {
			throw new IllegalArgumentException("Invalid set of clickable views");
		}

		// Missing MPData is only logged: registration still goes ahead, and clicks then skip the
		// click reports.
		if (!hasData()) {
			LogHelper.e(TAG, "Ad not loaded");
		}

		if (registeredView != null) {
			LogHelper.w(TAG, "Native Ad was already registered with a View, Auto unregistering and proceeding");
			unregisterView();
		}

		// A view belongs to one ad at a time. If another live ad owns it, that ad is unregistered
		// first so its listeners are removed.
		if (viewOwners.containsKey(view) && viewOwners.get(view).get() != null) {
			viewOwners.get(view).get().unregisterView();
		}

		clickListener = new TouchTracker();

		registeredView = view;
		for (View clickableView : clickableViews) {
			addClickListener(clickableView);
		}
		// Weak keys and weak values let both the view and the ad be garbage collected without an
		// explicit unregister.
		viewOwners.put(view, new WeakReference<MopubNativeAd>(this));

		// 在刚注册View的时候，调用Mopub监测
		if (LogHelper.isLogEnabled()) {
			LogHelper.d(TAG, "Mopub 上报展示数据");
		}
		// The show and the impression are reported on every registration, so registering the same
		// ad again reports them again.
		ClickStats.reportShow(context, new AdStatsData(mopubData));
		ThreadPool.getInstance().execute(new ImpressionReportTask(context, mopubData));
	}

	@Override
	public void unregisterView() {
		if (registeredView == null) {
			return;
		}
		// Throws when the map no longer links the registered view to this ad.
		if (!viewOwners.containsKey(registeredView) || viewOwners.get(registeredView).get() != this) {
			throw new IllegalArgumentException("View not regitered with this NativeAd");
		}

		viewOwners.remove(registeredView);
		clearClickListeners();
		registeredView = null;
	}

	@Override
	public void destroy() {
		// Unlike unregisterView, this skips the ownership check, so it does not throw.
		clearClickListeners();
		if (registeredView != null) {
			viewOwners.remove(registeredView);
			registeredView = null;
		}
	}

	// Maps each registered view to the ad it is registered with.
	private static WeakHashMap<View, WeakReference<MopubNativeAd>> viewOwners = new WeakHashMap<View, WeakReference<MopubNativeAd>>();

	/**
	 * Tracks viewable area and button touch events.
	 */
	class TouchTracker implements View.OnClickListener, View.OnTouchListener {

		private int touchOffsetX;
		private int touchOffsetY;
		private int viewWidth;
		private int viewHeight;
		private float windowX;
		private float windowY;
		private int visibleWidth;
		private int visibleHeight;
		private boolean hasTouchData;

		public TouchTracker() {
		}

		@Override
		public void onClick(View view) {
			if (adListener != null) {
				adListener.onAdClick();
			}
			// Ensure touch data was received.
			if (!hasTouchData) {
				// Missing touch data is only logged; the click is still reported.
				LogHelper.e(TAG, "No touch data recorded,please ensure touch events reach the ad View" + " by returing false if you intercept the event.");

			}

			// The handler is created on the first click and reused for later ones.
			if (clickReporter == null) {
				clickReporter = new AdClickHandler(context);
			}
			if (hasData()) {
				if (LogHelper.isLogEnabled()) {
					LogHelper.d(TAG, "Mopub 上报点击数据");
				}
				clickReporter.handleClick(new AdStatsData(mopubData));
				// The network report runs on the thread pool, keeping it off the UI thread that
				// delivers the click.
				ThreadPool.getInstance().execute(new ClickReportTask(context, mopubData));
			}
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// The motion event is dispatched relative to the content view of
			// current
			// Activity window, need to convert it relative to the given view.
			if (event.getAction() != MotionEvent.ACTION_DOWN || registeredView == null) {
				return touchListener == null ? false : touchListener.onTouch(view, event);
			}
			viewWidth = registeredView.getWidth();
			viewHeight = registeredView.getHeight();
			int[] windowRegisteredView = new int[2];
			registeredView.getLocationInWindow(windowRegisteredView);
			windowX = windowRegisteredView[0];
			windowY = windowRegisteredView[1];
			Rect visibleArea = new Rect();
			registeredView.getGlobalVisibleRect(visibleArea);
			visibleWidth = visibleArea.width();
			visibleHeight = visibleArea.height();

			int[] windowClickedView = new int[2];
			view.getLocationInWindow(windowClickedView);
			// For example, a touch at x 10 in a clicked view placed at window x 100, with the
			// registered view at window x 80, gives an offset of 10 + 100 - 80 = 30 relative to
			// the registered view.
			touchOffsetX = (int) event.getX() + windowClickedView[0] - windowRegisteredView[0];
			touchOffsetY = (int) event.getY() + windowClickedView[1] - windowRegisteredView[1];
			hasTouchData = true;

			// Returning false while touchListener is null leaves the event unconsumed, so the view
			// still handles the click and onClick runs.
			return touchListener == null ? false : touchListener.onTouch(view, event);
		}
	}

	@Override
	public String getAdSource() {
		return "mopub";
	}

	@Override
	public String getAdBody() {
		return hasData() ? mopubData.body : null;
	}

	@Override
	public int getAdmobAdType() {
		return 0;
	}

	@Override
	public String getAdCallToAction() {
		return hasData() ? mopubData.callToAction : null;
	}

	@Override
	public String getAdSocialContext() {
		return null;
	}

	@Override
	public float getAdStarRating() {
		// 4.5 is the fallback rating when there is no data.
		return hasData() ? mopubData.starRating : 4.5F;
	}

	@Override
	public String getAdTitle() {
		return hasData() ? mopubData.title : null;
	}

	@Override
	public int getAdChannelType() {
		return 5;
	}

	@Override
	public Object getRealData() {
		return mopubData;
	}

	@Override
	public String getGifUrl() {
		return null;
	}

	@Override
	public int getSid() {
		return sid;
	}

	@Override
	public String getSourceType() {
		return "mopub";
	}

	@Override
	public DuVideoController getVideoController() {
		return null;
	}

	@Override
	public String getPkgName() {
		return null;
	}

	@Override
	public String getBrand() {
		return null;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public String getAdCoverImageUrl() {
		return hasData() ? mopubData.coverImageUrl : null;
	}

	@Override
	public String getAdIconUrl() {
		return hasData() ? mopubData.iconUrl : null;
	}

	@Override
	public View getCardView() {
		return null;
	}
}
