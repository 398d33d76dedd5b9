package com.daldato.outerads.ad.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.daldato.common.toolbox.R;
import com.daldato.outerads.ADDataPipeMgr;
import com.daldato.outerads.ad.base.ImageLoaderHelper;
import com.duapps.ad.base.ThreadPool;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Builds the notification of one row: its icon and image are fetched in the background, then the
 * notification on channel "game" goes to the listener on the main thread.
 */
public class NotificationAdCardController {
    /**
     * Must match the channel id that NotificationAdController creates. On API 26 and later, a
     * notification on an unknown channel is not shown.
     */
    private static final String CHANNEL = "game";
    /** The row has no image that could be fetched. */
    private static final int ERROR_IMAGE = 1;

    private final Context context;
    private final NotificationData data;
    private NotificationAdListener listener;

    public NotificationAdCardController(Context context, NotificationData data) {
        // The application context, so the background task holds no activity.
        this.context = context.getApplicationContext();
        this.data = data;
    }

    public void setAdNotificationListener(NotificationAdListener listener) {
        this.listener = listener;
    }

    public void getRemoteView() {
        // loadImageSync blocks, so both fetches run on the pool, never on the main thread.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ImageLoader loader = ImageLoaderHelper.getInstance(context);
                // A null icon is tolerated. The layout then keeps its own icon.
                final Bitmap icon = loader.loadImageSync(data.getIconUrl(), ImageLoaderHelper.getDefaultOptions());
                final Bitmap image = loader.loadImageSync(data.getImageUrl(), ImageLoaderHelper.getDefaultOptions());
                // The listener is always called on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener set, the result is dropped and nothing is built.
                        if (listener == null) {
                            return;
                        }
                        // Without the large image the row cannot be shown, so only ERROR_IMAGE is
                        // reported.
                        if (image == null) {
                            listener.onError(ERROR_IMAGE);
                        } else {
                            listener.onSuccess(build(icon, image), ADDataPipeMgr.getNotificationUIType(context),
                                    data.getId());
                        }
                    }
                });
            }
        });
    }

    private Notification build(Bitmap icon, Bitmap image) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ad_notification);
        views.setTextViewText(R.id.ad_title, data.getTitle());
        views.setTextViewText(R.id.ad_desc, data.getDesc());
        if (icon != null) {
            views.setImageViewBitmap(R.id.ad_icon, icon);
        }
        views.setImageViewBitmap(R.id.ad_image, image);
        // NotificationAdController creates the channel
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        // Auto-cancel removes the notification once it is tapped.
        return builder.setSmallIcon(R.drawable.defualt_notification_icon).setContentTitle(data.getTitle())
                .setContentText(data.getDesc()).setContent(views).setAutoCancel(true).build();
    }
}
