/*
 * Shows one native ad as a card with a cover image, icon, title, body and a styled install button.
 * The constructor sets cardType to TRIGGER before bindData, which inflates the layout once through
 * initViews and then fills in the text and starts the image loads. initViews sizes the cover from
 * the screen width less margins and padding. It colors and rounds the button from the network's
 * TriggerButtonConfig, or from default resources. For ad channel types 2 and 10, it swaps the
 * cover for an autoplaying DuMediaView and adds an AdChoicesView at the right of the container.
 * reportShow then registers click targets and calls trackShow.
 */
package com.daldato.outerads.ad.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.daldato.outerads.DuOuterAdNetwork;
import com.daldato.outerads.ad.base.ADCardController;
import com.daldato.outerads.ad.trigger.TriggerButtonConfig;
import com.duapps.ad.DuMediaView;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.facebook.ads.AdChoicesView;

import java.util.ArrayList;
import java.util.List;

public class ADTriggerCardView extends BaseCardView{

    private NativeAd nativeAd;

    private View inflatedView;

    private int imageWidth;

    private int imageHeight;
    private DuMediaView mediaView;

    private static final String TAG = ADTriggerCardView.class.getSimpleName();

    public ADTriggerCardView(Context context, NativeAd nativeAd){
        super(context, nativeAd);
        this.nativeAd = nativeAd;
        // Set before bindData, so code reached from initViews and bindData already sees TRIGGER.
        cardType = ADCardController.ADCardType.TRIGGER;
        bindData();
    }

    @Override
    protected void initViews() {
        // Guarded so that repeated calls don't inflate the layout or add the AdChoicesView again.
        if (!inflated) {
            // Width is the screen width less the outer margin and the inner padding on both sides.
            // With a 1080 pixel screen, a 16 pixel margin and a 12 pixel padding, that is 1080 -
            // 32 - 24 = 1024. The height below is then 1024 / 1.9 = 538.9, truncated to 538.
            imageWidth = context.getResources().getDisplayMetrics().widthPixels  - context.getResources().getDimensionPixelSize(R.dimen.exit_card_magin_boundry) * 2 - context.getResources().getDimensionPixelSize(R.dimen.exit_card_padding) * 2;
            imageHeight = (int) (imageWidth/1.9);
            inflatedView = inflate(context, R.layout.ad_trigger_ad_card_layout, this);
            titleView = (TextView)inflatedView.findViewById(R.id.ad_title);
            descView = (TextView)findViewById(R.id.ad_desc);

            iconView = (ImageView)inflatedView.findViewById(R.id.ad_icon);
            ctaView = (TextView)inflatedView.findViewById(R.id.tv_install);

            mediaView = (DuMediaView)inflatedView.findViewById(R.id.du_media_view);
            // The config holds resource ids, not raw values. When it is null, the default color,
            // radius and text color resources are used instead.
            TriggerButtonConfig triggerButtonConfig = DuOuterAdNetwork.getInstance().getTriggerConfig();
            GradientDrawable gradientDrawable = new GradientDrawable();
            if (triggerButtonConfig != null) {
                gradientDrawable.setColor(getResources().getColor(triggerButtonConfig.getBtnColorResId()));
                gradientDrawable.setCornerRadius(getResources().getDimensionPixelOffset(triggerButtonConfig.getBtnRadiusResId()));
                ctaView.setTextColor(context.getResources().getColor(triggerButtonConfig.getTextColorResId()));
            } else {
                gradientDrawable.setColor(getResources().getColor(R.color.ad_trigger_btn_color_default));
                gradientDrawable.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.trigger_btn_radius_default));
                ctaView.setTextColor(context.getResources().getColor(R.color.ad_trigger_btn_text_color_default));
            }
            // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ctaView.setBackgroundDrawable(gradientDrawable);
            } else {
                ctaView.setBackground(gradientDrawable);
            }
            coverView = (ImageView) inflatedView.findViewById(R.id.ad_image);
            // The cover and media view share this LayoutParams object, so both take the computed
            // size.
            ViewGroup.LayoutParams para = coverView.getLayoutParams();
            para.width = imageWidth;
            para.height = imageHeight;
            coverView.setLayoutParams(para);
            mediaView.setLayoutParams(para);
            inflated = true;
            // Channel types 2 and 10 show the media view and swap the label for its alternate.
            // They need getRealData to be a Facebook NativeAd for the cast below.
            if (ad != null && (ad.getAdChannelType() == 2 || ad.getAdChannelType() == 10)) {
                //facebook广告逻辑
                coverView.setVisibility(INVISIBLE);
                mediaView.setVisibility(VISIBLE);
                mediaView.setDuAdData(ad);
                mediaView.setAutoplay(true);
                inflatedView.findViewById(R.id.ad_trigger_label).setVisibility(GONE);
                inflatedView.findViewById(R.id.ad_trigger_fb_label).setVisibility(VISIBLE);
                FrameLayout layoutParent = (FrameLayout) inflatedView.findViewById(R.id.ad_container);
                AdChoicesView adChoicesView = new AdChoicesView(context,(com.facebook.ads.NativeAd)ad.getRealData(), true);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                // The AdChoices frame sits at the right edge of ad_container, which is a
                // FrameLayout.
                layoutParams.gravity = Gravity.RIGHT;
                FrameLayout adFrameLayout = new FrameLayout(context);
                adFrameLayout.setLayoutParams(layoutParams);
                adFrameLayout.addView(adChoicesView);
                layoutParent.addView(adFrameLayout);
            }

        }

    }


    @Override
    protected void onCardClick(View contentView) {

    }

    @Override
    protected void bindData() {
        LogHelper.d(TAG, "initADCardView");
        // initViews must come first so that the text and image views exist before they are filled.
        initViews();
        titleView.setText(nativeAd.getAdTitle());
        ctaView.setText(nativeAd.getAdCallToAction());
        descView.setText(nativeAd.getAdBody());
        imageLoader.displayImage(nativeAd.getAdCoverImageUrl(), coverView, coverOptions);
        imageLoader.displayImage(nativeAd.getAdIconUrl(), iconView, iconOptions);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Schedules a redraw after every size change.
        postInvalidate();
    }

    @Override
    public void reportShow() {
        // Facebook sources register only the media view, icon and install button as click targets;
        // other sources register the whole card. Either way, trackShow runs afterwards.
        if (TextUtils.equals(getSourceType(), "facebook1") || TextUtils.equals(getSourceType(), "facebook")) {
            //facebook广告
            List<View> clickViews = new ArrayList<View>();
            clickViews.add(mediaView);
            clickViews.add(iconView);
            clickViews.add(ctaView);
            ad.registerViewForInteraction(this,clickViews);
        } else {
            ad.registerViewForInteraction(this);
        }
        super.trackShow();
    }
}
