/*
 * Shows a BannerAdView in a PopupWindow over an activity, placed either by gravity or by dp
 * coordinates. The constructor builds the banner view on the UI thread and starts filling, and
 * loadAd requests an ad. The first onAdLoaded creates the popup and the layout listeners, which
 * then keep its position current as the activity's root view or the banner lays out again. The
 * popup appears only when show() runs after it exists. Public methods post their work to the UI
 * thread, and banner callbacks are passed to the app's listener on new threads.
 */
package com.duapps.ad;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.duapps.ad.base.LogHelper;

/**
 * <p/>
 * banner广告的包装类，用于展示悬浮窗广告。
 */
public class BannerWrapper {

    private BannerAdView bannerView;

    private PopupWindow popup;

    /**
     * gravity为-1时按x、y坐标定位
     */
    private int gravity;
    /**
     * x and y are in dp and are read only when gravity is -1; computePosition converts them to
     * pixels.
     */
    private int x;
    private int y;

    private Activity activity;

    private BannerAdListener bannerAdListener;

    private View.OnLayoutChangeListener layoutChangeListener;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private int placementId;
    /**
     * Set by hide and cleared by show; while it is set, root layout changes do not move the popup.
     */
    private boolean hidden;

    /**
     * The gravity value is later passed to ViewUtils to place the popup against the root view;
     * passing -1 here selects coordinate placement with x and y both 0.
     */
    public BannerWrapper(Activity activity, int placementId, int gravity) {
        this.activity = activity;

        this.gravity = gravity;

        this.placementId = placementId;

        createBanner();
    }

    /**
     * Places the banner at x, y (dp); gravity -1 selects coordinate placement.
     */
    public BannerWrapper(Activity activity, int placementId, int x, int y) {
        this.activity = activity;

        this.placementId = placementId;
        this.gravity = -1;

        this.x = x;
        this.y = y;

        createBanner();
    }

    /**
     * 计算悬浮窗的坐标
     */
    private Point computePosition(View rootView) {
        Point point;
        // showAsDropDown offsets from the root view's bottom-left corner, so y is shifted up by
        // the root height. With a root view 1920 px high and y converting to 200 px, the offset is
        // 200 - 1920 = -1720, putting the popup 200 px below the top.
        if (gravity == -1) {
            point = new Point((int) ViewUtils.dpToPx(x), (int) ViewUtils.dpToPx(y) - rootView.getHeight());
        } else {
            // getAdSize is set only once an ad has been shown; callers reach this only after the
            // popup exists, which onAdLoaded creates.
            point = new Point(ViewUtils.getCenteredOffset(gravity, bannerView.getAdSize().getWidthInPixels(activity), rootView.getWidth()),
                    ViewUtils.getNegatedOffset(gravity, bannerView.getAdSize().getHeightInPixels(activity), rootView.getHeight()));
        }
        return point;
    }

    /**
     * 创建广告视图并设置监听器
     */
    private void createBanner() {
        // bannerView stays null until this runnable runs on the UI thread, and the banner's
        // Handler is bound to that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerView = new BannerAdView(activity.getApplicationContext());
                bannerView.setPlacementIdAndLoad(placementId, 1);
                bannerView.setBannerListener(new BannerAdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Only the first load creates the popup and listeners; carousel reloads
                        // reuse them.
                        if (null == popup) {
                            attachListeners();
                            createPopup();
                            hidden = false;
                        }

                        // Callbacks run on new threads, off the UI thread, when a listener is set.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != bannerAdListener) {
                                    bannerAdListener.onAdLoaded();
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onError(final String errorMsg) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != bannerAdListener) {
                                    bannerAdListener.onError(errorMsg);
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onClick() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != bannerAdListener) {
                                    bannerAdListener.onClick();
                                }
                            }
                        }).start();
                    }
                });

            }
        });
    }

    /**
     * 绑定监听器
     */
    private void attachListeners() {
        // Repositions the popup on root layout changes, but only while it is showing and not
        // hidden.
        layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                if (popup.isShowing() && !hidden) {
                    updatePopup();
                }
            }
        };
        activity.getWindow().getDecorView().getRootView().addOnLayoutChangeListener(layoutChangeListener);
        // Repositions on every global layout of the banner's tree; updatePopup itself skips a
        // popup that is not showing.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updatePopup();
            }
        };
        bannerView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * 初始化广告悬浮窗口
     */
    private void createPopup() {
        // The popup spans the full display width and is as tall as the loaded ad in pixels, which
        // getGAdSize supplies once onAdLoaded has fired.
        int popUpWindowWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int popUpWindowHeight = bannerView.getGAdSize().getHeightInPixels(activity.getApplicationContext());

        LogHelper.d("BannerWrapper", "popUpWindowWidth : " + popUpWindowWidth + ", popUpWindowHeight : " + popUpWindowHeight);

        popup = new PopupWindow(bannerView, popUpWindowWidth, popUpWindowHeight);
        // The popup takes the activity's system UI visibility, so it follows the activity's UI mode.
        popup.getContentView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        ViewUtils.setWindowType(popup, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
    }

    /**
     * 显示广告窗口
     */
    private void showPopup() {
        LogHelper.d("BannerWrapper", "showPopUpWindow");

        View rootView = activity.getWindow().getDecorView().getRootView();

        Point point = computePosition(rootView);

        // The offsets from computePosition are relative to the root view's bottom-left corner.
        popup.showAsDropDown(rootView, point.x, point.y);
    }

    /**
     * 更新广告窗口的位置
     */
    private void updatePopup() {
        if (null != popup && popup.isShowing()) {
            View rootView = activity.getWindow().getDecorView().getRootView();
            Point point = computePosition(rootView);

            LogHelper.d("BannerWrapper", "x : " + point.x + ", y : " + point.y + ", width : " + popup.getWidth() + ", height : " + popup.getHeight());
            // Moves the popup in place, keeping the width and height set in createPopup.
            popup.update(rootView, point.x, point.y, popup.getWidth(), popup.getHeight());
        }
    }

    /**
     * 释放广告窗口（释放绑定在activity上的监听器）
     */
    public void destroy() {

        // The banner is destroyed and the popup dismissed on the UI thread, but the listeners
        // below are removed right away on the calling thread. bannerView must already exist, so
        // the constructor's runnable has to have run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerView.destroy();
                if (null != popup) {
                    popup.dismiss();
                }

                ViewParent vp = bannerView.getParent();
                if (null != vp && vp instanceof ViewGroup) {
                    ((ViewGroup) vp).removeView(bannerView);
                }
            }
        });

        activity.getWindow().getDecorView().getRootView().removeOnLayoutChangeListener(layoutChangeListener);

        // removeOnGlobalLayoutListener exists from API 16; older versions only have
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bannerView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            bannerView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
    }

    /**
     * 隐藏广告窗口
     */
    public void hide() {
        // The popup stays attached, but its content is gone and it stops taking touches, so show
        // can bring it back without recreating it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hidden = true;
                bannerView.setVisibility(View.GONE);
                if (null != popup) {
                    popup.setTouchable(false);
                    popup.update();
                }
            }
        });
    }

    /**
     * 加载广告
     */
    public void loadAd() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerView.load();
            }
        });
    }

    /**
     * 设置监听器
     */
    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    /**
     * 设置广告位置
     */
    public void setPosition(final int x, final int y) {
        // Switches to coordinate placement for good, with x and y in dp. A showing popup moves
        // now; otherwise the new values apply at the next show.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gravity = -1;
                BannerWrapper.this.x = x;
                BannerWrapper.this.y = y;

                updatePopup();
            }
        });
    }

    /**
     * 显示广告窗口
     */
    public void show() {
        // Does nothing until the first ad has loaded, since the popup is created in onAdLoaded.
        // After that it makes the banner visible and touchable, and shows the popup if it is not
        // already showing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hidden = false;
                bannerView.setVisibility(View.VISIBLE);
                if (null != popup) {
                    popup.setTouchable(true);
                    popup.update();

                    if (!popup.isShowing()) {
                        showPopup();
                    }
                }
            }
        });
    }
}
