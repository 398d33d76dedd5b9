/*
 * Runs a full-screen trigger ad flow. It plays a six-second robot-and-cloud loading animation
 * while a DuNativeAd loads, then swaps in an ad card. If no card has been shown by the time the
 * animation ends, it turns the retry button into an active button instead. onCreate must call
 * initViews, initAnimations and loadAd in that order, because loadAd starts animatorSet and the
 * animator listeners reach into the views. The handler, passedOneSecond, animatorSet and
 * adCardView are shared state: a card is shown only after the one-second delay has passed, and
 * showing it ends the animation set so its end listener sees a non-null adCardView and leaves the
 * retry button alone.
 */
package com.daldato.outerads.ad.trigger;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.daldato.common.toolbox.R;
import com.daldato.outerads.Constant;
import com.daldato.outerads.DuOuterAdNetwork;
import com.daldato.outerads.StatsReportHelper;
import com.daldato.outerads.ad.base.ADCardController;
import com.daldato.outerads.ad.base.ADCardFactory;
import com.daldato.outerads.ad.view.BaseCardView;
import com.daldato.outerads.ad.view.CommonRippleTextView;
import com.daldato.outerads.ad.view.DXClickListener;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.LogHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The retry listener and showAdCard read the nativeAd field when they run, so they use whichever
 * instance the most recent loadAd created.
 */
public class TriggerAdActivity extends Activity {

    /**
     * Root view; loadAd clears any click listener on it before each load.
     */
    private ViewGroup rootLayout;
    /**
     * Holds either the loading area or the ad card, never both: loadAd and showAdCard each empty
     * it before adding their own view.
     */
    private ViewGroup cardContainer;

    private ViewGroup loadingArea;

    // 重试按钮
    private CommonRippleTextView retryButton;

    // 机器人
    private ImageView robotImage;

    // 云
    private ImageView cloudImage1, cloudImage2;

    // 刷新按钮
    private ImageView refreshImage;

    // 关闭按钮
    private ImageView closeImage;

    // 机器人X方向平移值
    private float robotTranslationX;

    // 云朵X方向平移值
    private float cloudTranslationX;

    // 动画合集
    private AnimatorSet animatorSet;

    // 加载计时Handler
    private Handler handler = new android.os.Handler(Looper.myLooper());

    // 触发广告
    private DuNativeAd nativeAd;

    // 触发广告直接显示card
    private BaseCardView adCardView;

    // 超过1秒
    private boolean passedOneSecond;

    // 加载来源：0 首次，1 重试，2 刷新
    private int triggerSource;

    /**
     * Read from DuOuterAdNetwork in initAnimations and may be null, in which case the button uses
     * the default color, radius and text color resources.
     */
    private TriggerButtonConfig buttonConfig;

    /**
     * Binds the views from ad_trigger_activity and wires refresh and close; it must run after
     * setContentView, or findViewById finds nothing.
     */
    private void initViews() {
        rootLayout = (ViewGroup) findViewById(R.id.root);
        cardContainer = (ViewGroup) findViewById(R.id.container);

        loadingArea = (ViewGroup) findViewById(R.id.trigger_loading_area);

        retryButton = (CommonRippleTextView) findViewById(R.id.trigger_retry_btn);
        robotImage = (ImageView) findViewById(R.id.trigger_robot);
        cloudImage1 = (ImageView) findViewById(R.id.trigger_cloud1);
        cloudImage2 = (ImageView) findViewById(R.id.trigger_cloud2);

        refreshImage = (ImageView) findViewById(R.id.ad_refresh);
        refreshImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                StatsReportHelper.reportEvent(TriggerAdActivity.this, "taac", "tarc2"); // 用户点击刷新
                // Marks the next load as a refresh, so the show report carries 2 and onAdLoaded
                // may show a card even after the animation set has ended.
                triggerSource = 2;
                loadAd();
            }
        });

        closeImage = (ImageView) findViewById(R.id.trigger_close);
        closeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatsReportHelper.reportEvent(TriggerAdActivity.this, "taac", "tacc"); // 用户点击关闭按钮
                // Cancels the pending one-second check so it cannot call showAdCard after
                // finish().
                handler.removeCallbacksAndMessages(null);
                finish();
            }
        });
    }

    /**
     * Builds the loading animation: robotAnim1 and cloudAnim start together and robotAnim2 follows
     * robotAnim1, so the set lasts 6000 ms (1200 + 2 × 2400 for the robot, 6000 for the clouds).
     */
    private void initAnimations() {
        buttonConfig = DuOuterAdNetwork.getInstance().getTriggerConfig();

        int areaWidth = getResources().getDimensionPixelOffset(R.dimen.trigger_loading_area_width);
        // The bitmaps are decoded only to read their pixel widths for the translation ranges.
        int robotWidth = BitmapFactory.decodeResource(getResources(), R.drawable.trigger_robot)
                .getWidth();
        final int cloudWidth = BitmapFactory.decodeResource(getResources(), R.drawable.trigger_cloud)
                .getWidth();

        // The robot first slides from (areaWidth - robotWidth) / 2 out past the left edge; the
        // division is on ints, so with areaWidth 300 and robotWidth 60 it moves from 120 to -60.
        final ValueAnimator robotAnim1 = ValueAnimator.ofFloat((areaWidth - robotWidth) / 2,
                -robotWidth);
        robotAnim1.setDuration(1200);
        robotAnim1.setInterpolator(new LinearInterpolator());
        robotAnim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                robotTranslationX = (Float) animation.getAnimatedValue();
                robotImage.setTranslationX(robotTranslationX);
            }
        });

        // The second pass enters from beyond the right edge and crosses the whole area; repeat
        // count 1 plays it twice, e.g. 360 to -60 two times for the widths above.
        final ValueAnimator robotAnim2 = ValueAnimator.ofFloat(areaWidth + robotWidth, -robotWidth);
        robotAnim2.setDuration(2400);
        robotAnim2.setRepeatCount(1);
        robotAnim2.setInterpolator(new LinearInterpolator());
        robotAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                robotTranslationX = (Float) animation.getAnimatedValue();
                robotImage.setTranslationX(robotTranslationX);
            }
        });

        // Both clouds move right together, with cloud2 trailing cloud1 by cloudWidth + 10. With
        // cloudWidth 100, cloud1 goes from 0 to 110 while cloud2 goes from -110 to 0, so cloud2
        // ends where cloud1 started.
        final ValueAnimator cloudAnim = ValueAnimator.ofFloat(0, cloudWidth + 10);
        cloudAnim.setDuration(6000);
        cloudAnim.setInterpolator(new LinearInterpolator());
        cloudAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                cloudTranslationX = (Float) animation.getAnimatedValue();
                cloudImage1.setTranslationX(cloudTranslationX);
                cloudImage2.setTranslationX(cloudTranslationX - cloudWidth - 10);
            }
        });

        animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // While loading, the retry button is unclickable and grey and shows the loading
                // text; only its corner radius follows buttonConfig.
                LogHelper.d("TriggerAdActivity", "onAnimationStart");
                retryButton.setClickable(false);
                retryButton.disableRipple();
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(getResources().getColor(R.color.ad_trigger_btn_default_color));
                if (buttonConfig != null) {
                    shape.setCornerRadius(getResources().getDimensionPixelOffset(
                            buttonConfig.getBtnRadiusResId()));
                } else {
                    shape.setCornerRadius(getResources().getDimensionPixelOffset(
                            R.dimen.trigger_btn_radius_default));
                }
                // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    retryButton.setBackgroundDrawable(shape);
                } else {
                    retryButton.setBackground(shape);
                }
                retryButton.setText(getResources().getString(R.string.trigger_btn_loading_text));
                retryButton.setTextColor(Color.parseColor("#FFFFFF"));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogHelper.d("TriggerAdActivity", "onAnimationEnd isFinishing : " + isFinishing());
                // The set ends either naturally or when showAdCard is followed by
                // animatorSet.end(); adCardView tells the two apart, and the isFinishing check
                // skips the retry setup while the activity is finishing.
                if (!isFinishing() && adCardView == null) {
                    // 加载动画完毕后没有广告card
                    retryButton.setClickable(true);
                    retryButton.enableRipple();
                    StatsReportHelper.reportEvent(TriggerAdActivity.this, "taac", "tars"); // 失败显示重试按钮的次数
                    GradientDrawable shape = new GradientDrawable();
                    if (buttonConfig != null) {
                        retryButton.setRippleColor(getResources().getColor(
                                buttonConfig.getBtnColorResId()));
                        shape.setColor(getResources().getColor(buttonConfig.getBtnColorResId()));
                        shape.setCornerRadius(getResources().getDimensionPixelOffset(
                                buttonConfig.getBtnRadiusResId()));
                        retryButton.setTextColor(getResources().getColor(
                                buttonConfig.getTextColorResId()));
                    } else {
                        retryButton.setRippleColor(getResources().getColor(
                                R.color.ad_trigger_btn_color_default));
                        shape.setColor(getResources().getColor(R.color.ad_trigger_btn_color_default));
                        shape.setCornerRadius(getResources().getDimensionPixelOffset(
                                R.dimen.trigger_btn_radius_default));
                        retryButton.setTextColor(getResources().getColor(
                                R.color.ad_trigger_btn_text_color_default));
                    }
                    retryButton.setText(getResources().getString(R.string.trigger_btn_failed_text));

                    // Retry reuses the current nativeAd and does not call loadAd. passedOneSecond
                    // therefore stays as it was (normally true after a full run) and no new
                    // delayed check is posted, so a load that arrives while the animation replays
                    // is shown at once by onAdLoaded.
                    retryButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            StatsReportHelper.reportEvent(TriggerAdActivity.this, "taac", "tarc1"); // 用户点击重试按钮
                            triggerSource = 1;

                            // 播放动画重新加载
                            animatorSet.start();
                            nativeAd.load();
                        }
                    });
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        retryButton.setBackgroundDrawable(shape);
                    } else {
                        retryButton.setBackground(shape);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        // In AnimatorSet.Builder every call relates to the animation given to play(), so cloudAnim
        // runs with robotAnim1, not with robotAnim2.
        animatorSet.play(robotAnim1).before(robotAnim2).with(cloudAnim);
    }

    /**
     * Starts a fresh load with a new DuNativeAd and restarts the animation. The card appears at
     * one second if the ad is ready; otherwise it appears when onAdLoaded fires while the
     * animation still runs, or, for a refresh, whenever the ad loads.
     */
    private void loadAd() {
        rootLayout.setOnClickListener(null);
        // Clearing the container drops any previous card and detaches loadingArea if it is already
        // here, so adding it back does not hit an existing parent.
        cardContainer.removeAllViews();

        // Reset so that onAnimationEnd treats this run as failed unless showAdCard sets a new
        // card.
        adCardView = null;

        // 显示loading区域
        cardContainer.addView(loadingArea);

        refreshImage.setVisibility(View.GONE);

        // Drops the delayed check of any earlier load, so it cannot mark this load as past one
        // second or show a stale ad.
        handler.removeCallbacksAndMessages(null);
        passedOneSecond = false;

        // 加载触发广告
        nativeAd = new DuNativeAd(getApplicationContext(), Constant.triggerSid);
        nativeAd.setMobulaAdListener(new DuAdListener() {

            @Override
            public void onAdLoaded(DuNativeAd ad) {
                LogHelper.d("TriggerAdActivity", "mPassedOneSec : " + passedOneSecond
                        + ", mSet.isRunning(): " + animatorSet.isRunning() + ", isFinishing() : "
                        + isFinishing());

                // 已经超过一秒
                if (passedOneSecond && !isFinishing()) {
                    // 停止动画去展示card
                    if (animatorSet.isRunning()) {
                        // 展示
                        showAdCard();
                        // showAdCard runs before end() so that adCardView is already set when
                        // onAnimationEnd checks it.
                        animatorSet.end();

                    }
                    // 点击刷新
                    else if (triggerSource == 2) {
                        // 展示
                        showAdCard();
                    }
                }

            }

            @Override
            public void onError(DuNativeAd ad, AdError error) {
                // Only reports the error code; the retry button appears when the animation ends.
                StatsReportHelper.reportEvent(TriggerAdActivity.this, "taac", "tale_" + error.getErrorCode());
            }

            @Override
            public void onClick(DuNativeAd ad) {

            }
        });
        nativeAd.load();

        // 一秒后若广告已加载则展示
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                LogHelper.d("TriggerAdActivity", "mLoadingHandler.postDelayed run");

                passedOneSecond = true;
                // If the ad data is already there at one second, the card replaces the animation
                // at once; otherwise onAdLoaded shows it later.
                if (nativeAd.getDuAdData() != null) {
                    // 展示
                    showAdCard();
                    animatorSet.end();
                }
            }
        }, 1000);
        // Started after the load and the timer are set up; onAnimationStart greys the retry button
        // for this run.
        animatorSet.start();
    }

    /**
     * Replaces the loading area with a card built from nativeAd's data and reports the impression
     * plus a show record with source type and triggerSource. It also makes a click on the card
     * report and close the screen. A JSONException skips only that one report.
     */
    private void showAdCard() {
        cardContainer.removeAllViews();

        // 广告已经加载了
        adCardView = ADCardFactory.createADCard(getApplicationContext(), ADCardController.ADCardType.TRIGGER,
                nativeAd.getDuAdData());
        cardContainer.addView(adCardView);

        // 确认曝光
        adCardView.reportShow();

        // 显示总数
        JSONObject pinfo = new JSONObject();
        try {
            pinfo.put("tass", adCardView.getSourceType());
            pinfo.put("tast", triggerSource);
            StatsReportHelper.reportJson(getApplicationContext(), "tas", pinfo);
        } catch (JSONException e) {
        }

        adCardView.setDXClickListener(new DXClickListener() {

            @Override
            public void onViewClicked() {
                JSONObject pinfo = new JSONObject();
                try {
                    // The source type here is read from the ad data, while the show report reads
                    // it from the card.
                    pinfo.put("tacs", nativeAd.getDuAdData().getSourceType());
                    pinfo.put("tact", triggerSource);
                    StatsReportHelper.reportJson(getApplicationContext(), "tac", pinfo);
                } catch (JSONException e) {
                }
                finish();
            }
        });

        // 播放动画
        playScaleAnimation();
    }

    /**
     * The card container grows from zero to full size around its centre over 750 ms and, with fill
     * after, stays at full scale. Refresh becomes visible only when this ends, so a refresh cannot
     * start mid-growth.
     */
    private void playScaleAnimation() {
        // 广告card缩放展示，结束后显示刷新按钮
        final ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(750);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshImage.setVisibility(View.VISIBLE);
            }
        });

        cardContainer.startAnimation(animation);
    }

    /**
     * 先于OnDestroy
     */
    @Override
    public void onBackPressed() {
        LogHelper.d("TriggerAdActivity", "onBackPressed");
        // Stops the one-second check before the default back handling finishes the activity.
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A newly created screen always counts as a first load (source 0).
        triggerSource = 0;
        setContentView(R.layout.ad_trigger_activity);

        passedOneSecond = false;

        // Order matters: the views must exist before the animators use them, and animatorSet must
        // exist before loadAd starts it.
        initViews();
        initAnimations();

        // 加载广告
        loadAd();
    }

    @Override
    protected void onDestroy() {
        LogHelper.d("TriggerAdActivity", "onDestroy");
        handler.removeCallbacksAndMessages(null);

        // A card counts as not shown when none was created or it is not visible.
        if (adCardView == null || adCardView.getVisibility() != View.VISIBLE) {
            // 未展示广告card
            StatsReportHelper.reportEvent(TriggerAdActivity.this, "taac", "tasf1");
        }

        // 销毁DuNativeAd
        nativeAd.destroy();

        // Ending the set fires onAnimationEnd, and its isFinishing check keeps the retry button
        // from being set up while the activity is finishing.
        if (animatorSet.isRunning()) {
            animatorSet.end();
        }
        super.onDestroy();
    }
}
