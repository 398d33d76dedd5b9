package com.daldato.outerads.ad.notification;

/**
 * One row of notification content from the "no_data" config.
 */
public class NotificationData {
    private final int id;
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String imageUrl;

    /**
     * Immutable once built. When the image URL cannot be fetched, the card controller reports
     * ERROR_IMAGE instead of a notification.
     */
    public NotificationData(int id, String title, String desc, String iconUrl, String imageUrl) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
