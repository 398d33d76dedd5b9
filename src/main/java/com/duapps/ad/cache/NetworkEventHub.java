package com.duapps.ad.cache;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Enum singleton; listeners registered per event type are shared across the process.
 */
public enum NetworkEventHub {
    instance;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * map to store the data
     */
    private Map<String, Object> values = new ConcurrentHashMap<>();
    /**
     * event listeners map
     */
    private SparseArray<HashSet<NetworkEventListener>> observers = new SparseArray<>();

    /**
     * add a new network event listener, bind with a type
     *
     * @param type     the event type
     * @param listener the listener
     */
    public synchronized final void addObserver(int type, NetworkEventListener listener) {
        // Each type keeps a set, so adding the same listener twice for a type registers it once.
        HashSet<NetworkEventListener> data = observers.get(type);
        if (data == null) {
            data = new HashSet<>();
            observers.put(type, data);
        }
        data.add(listener);
    }

    /**
     * notify network observers immediately
     *
     * @param type      the event type
     * @param eventCode the event code
     * @param object    the data object
     */
    public final void notifyObservers(int type, String eventCode, Object object) {
        // Runs listeners on the calling thread; the lookup is not synchronized against
        // addObserver.
        HashSet<NetworkEventListener> data = observers.get(type);
        if (data != null && data.size() > 0) {
            for (NetworkEventListener listener : data) {
                listener.onEvent(type, eventCode, object);
            }
        }
    }

    /**
     * notify network observers async
     *
     * @param type      the event type
     * @param eventCode the event code
     * @param object    the data object
     */
    public final void notifyObserversAsync(final int type, final String eventCode, final Object object) {
        // The listener set is captured now but iterated later on the single worker, so a listener
        // added meanwhile may be seen and concurrent adds can disturb the iteration.
        final HashSet<NetworkEventListener> data = observers.get(type);
        if (data != null && data.size() > 0) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (NetworkEventListener listener : data) {
                        // The boolean returned by onEvent is ignored here.
                        listener.onEvent(type, eventCode, object);
                    }
                }
            });
        }
    }

    /**
     * network listener
     */
    public interface NetworkEventListener {
        /**
         * on network event
         *
         * @param type      the event type
         * @param eventCode the event code
         * @param extra     the data object
         */
        boolean onEvent(int type, String eventCode, Object extra);
    }

    public static final class NetworkEventData {
        public float ratio;
        public int code;
        public int level;
        public boolean repeatable;
        public boolean retryable;
        public Object payload;
        public Object extra;

        public NetworkEventData(boolean repeatable, boolean retryable, int code, int level, float ratio, Object payload) {
            this.repeatable = repeatable;
            this.retryable = retryable;
            this.code = code;
            this.level = level;
            this.ratio = ratio;
            this.payload = payload;
        }

        /**
         * This form leaves code, level and ratio at zero.
         */
        public NetworkEventData(boolean repeatable, boolean retryable, Object payload) {
            this.repeatable = repeatable;
            this.retryable = retryable;
            this.extra = null;
            this.payload = payload;
        }

    }
}
