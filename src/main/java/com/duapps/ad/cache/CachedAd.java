/*
 * Holds a snapshot of a native ad's display fields so it can be cached, keyed and passed between
 * components as a Parcelable. The public constructor copies fields from a live NativeAd and splits
 * the video controller's string form into key and secondaryKey. The Parcel constructor and
 * writeToParcel carry a subset of the fields in one fixed order. hookClickCallback uses reflection
 * to swap the ad's internal DuAdDataCallBack for a ClickCallbackWrapper, so a click reaches both
 * the original callback and a ClickListener. The reflected field is cached in a static that every
 * instance shares.
 */
package com.duapps.ad.cache;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.NativeAd;

import java.lang.reflect.Field;

public class CachedAd implements Parcelable {
    private static final String TAG = CachedAd.class.getSimpleName();

    public long adId;

    public int slot;

    public String label;

    public String socialContext;
    public String key;
    public String adTitle;

    public String secondaryKey;

    public String body;
    public String iconUrl;
    public String callToAction;
    public String source;
    public float starRating;
    public String coverImageUrl;
    public int keyMillis;

    public String extra;

    public int imageHeight;
    public int imageWidth;

    /**
     * Starts at STATE_1. The Parcel form stores it as an index into AdState.getStates(), so only 0
     * and the values 1 to 6 survive a round trip.
     */
    public int mediaType = AdState.STATE_1;

    public boolean clicked = false;

    /** Downloads of the video retried after an error. */
    public int downloadRetries;

    /**
     * The live ad this snapshot was built from. It is not written to a Parcel, so it is null in a
     * copy created through CREATOR.
     */
    public NativeAd nativeAd;

    /**
     * Set by hookClickCallback once a callback field is found. It is null before that and in a
     * parceled copy.
     */
    public ClickCallbackWrapper callbackWrapper;

    public CachedAd(NativeAd nativeAd, int slot) {
        // The controller's toString must contain the separator at least once, otherwise keys has
        // one element and reading keys[1] throws ArrayIndexOutOfBoundsException. Any parts after
        // the second are ignored.
        String[] keys = nativeAd.getVideoController().toString().split("\\$\\$%");
        // getId must be a decimal long, otherwise parseLong throws NumberFormatException and no
        // CachedAd is built.
        this.adId = Long.parseLong(nativeAd.getId());
        this.slot = slot;
        this.key = keys[0];
        this.adTitle = nativeAd.getAdTitle();
        this.secondaryKey = keys[1];
        this.socialContext = nativeAd.getAdSocialContext();
        this.body = nativeAd.getAdBody();
        this.iconUrl = nativeAd.getAdIconUrl();
        this.source = nativeAd.getAdSource();
        this.starRating = nativeAd.getAdStarRating();
        this.coverImageUrl = nativeAd.getAdCoverImageUrl();
        this.callToAction = nativeAd.getAdCallToAction();
        this.keyMillis = nativeAd.getVideoController().getKeyMillis();
        this.nativeAd = nativeAd;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. slot, adTitle, downloadRetries,
     * nativeAd and callbackWrapper are not in the stream and keep their defaults.
     */
    protected CachedAd(Parcel in) {
        adId = in.readLong();
        label = in.readString();
        socialContext = in.readString();
        body = in.readString();
        iconUrl = in.readString();
        source = in.readString();
        starRating = in.readFloat();
        coverImageUrl = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        callToAction = in.readString();
        secondaryKey = in.readString();
        key = in.readString();
        keyMillis = in.readInt();
        int stateIndex = in.readInt();
        // Undoes the shift done in writeToParcel: -1 becomes 0, and index i becomes STATES[i], so
        // a stored 2 yields STATE_3 (3).
        mediaType = stateIndex == -1 ? 0 : AdState.getStates()[stateIndex];
        extra = in.readString();
        clicked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(adId);
        dest.writeString(label);
        dest.writeString(socialContext);
        dest.writeString(body);
        dest.writeString(iconUrl);
        dest.writeString(source);
        dest.writeFloat(starRating);
        dest.writeString(coverImageUrl);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeString(callToAction);
        dest.writeString(secondaryKey);
        dest.writeString(key);
        dest.writeInt(keyMillis);
        // Stores mediaType as a zero-based index with -1 standing for 0. For example, DOWNLOADING
        // (2) is written as 1 and read back as STATES[1] = 2.
        dest.writeInt(mediaType == 0 ? -1 : mediaType - 1);
        dest.writeString(extra);
        dest.writeByte((byte) (clicked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CachedAd> CREATOR = new Creator<CachedAd>() {
        @Override
        public CachedAd createFromParcel(Parcel in) {
            return new CachedAd(in);
        }

        @Override
        public CachedAd[] newArray(int size) {
            return new CachedAd[size];
        }
    };

    /**
     * Joins key with the decimal adId. For example, key "v1" and adId 42 give "v1" + "42" =
     * "v142", and a null key gives a string starting with "null".
     */
    public final String getCacheKey() {
        return key + adId;
    }

    public static final class AdState {
        public static final int STATE_1 = 0x01;
        public static final int STATE_2 = 0x02;
        public static final int STATE_3 = 0x03;
        public static final int STATE_4 = 0x04;
        public static final int STATE_5 = 0x05;
        public static final int STATE_6 = 0x06;
        /**
         * Names for the same six values that mediaType holds. PENDING equals STATE_1, and the rest
         * follow in the same order up to COMPLETED = STATE_6.
         */
        public static final int PENDING = STATE_1;
        public static final int DOWNLOADING = STATE_2;
        public static final int DOWNLOADED = STATE_3;
        public static final int FAILED = STATE_4;
        public static final int PLAYING = STATE_5;
        public static final int COMPLETED = STATE_6;

        private static final int[] STATES = { STATE_1, STATE_2, STATE_3, STATE_4, STATE_5, STATE_6 };

        /**
         * Returns a copy, so callers that index into it, such as the Parcel constructor, cannot
         * change the shared table.
         */
        public static int[] getStates() {
            return STATES.clone();
        }

        protected AdState() {
        }
    }

    // Replaces the ad's internal callback with a wrapper that also notifies the listener on click.
    public final void hookClickCallback(View view, ClickListener listener) {
        if (nativeAd != null) {
            // Registration happens first and even if the reflective hook below finds no field or
            // fails.
            nativeAd.registerViewForInteraction(view);

            Field[] fields = nativeAd.getClass().getDeclaredFields();
            try {
                // The field is looked up once, from the class of the first ad hooked, and reused
                // for every later ad. The first declared field whose type is exactly
                // DuAdDataCallBack is chosen.
                if (cachedCallbackField == null) {
                    for (Field field : fields) {
                        if (DuAdDataCallBack.class.equals(field.getType())) {
                            cachedCallbackField = field;
                            break;
                        }
                    }
                }
                if (cachedCallbackField != null) {
                    cachedCallbackField.setAccessible(true);
                    // Reads the ad's current callback, wraps it and writes the wrapper back, so
                    // later events on this ad pass through ClickCallbackWrapper. A null current
                    // callback is accepted because the wrapper checks delegate before forwarding.
                    DuAdDataCallBack callBack = (DuAdDataCallBack) cachedCallbackField.get(nativeAd);
                    callbackWrapper = new ClickCallbackWrapper(callBack, listener);

                    cachedCallbackField.set(nativeAd, callbackWrapper);
                }
            } catch (Exception e) {
                // Any exception from the field access is caught here, so hookClickCallback does
                // not throw from these steps.
                e.getMessage();
            }
        }
    }

    public static Field cachedCallbackField;

    public interface ClickListener {
        void onClick();
    }

    /**
     * Forwards every event to the wrapped delegate. Only clicks also go to clickHandler.
     */
    public static final class ClickCallbackWrapper extends DuAdDataCallBack {
        public DuAdDataCallBack delegate;

        public ClickListener clickHandler;

        public ClickCallbackWrapper(DuAdDataCallBack du, ClickListener callback) {
            delegate = du;
            clickHandler = callback;
        }

        @Override
        public void onAdClick() {
            // The original callback runs first and the listener second. Either one may be null and
            // is then skipped.
            if (delegate != null) {
                delegate.onAdClick();
            }
            if (clickHandler != null) {
                clickHandler.onClick();
            }
        }

        @Override
        public void onAdError(AdError error) {
            if (delegate != null) {
                delegate.onAdError(error);
            }
        }

        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            if (delegate != null) {
                delegate.onAdLoaded(nativeAd);
            }
        }
    }
}
