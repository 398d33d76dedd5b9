/*
 * Owns the one Unity Ads SDK listener and the one-time SDK initialization, and passes SDK events
 * on to UnityAdLoader instances. The first register call initializes the SDK with the given
 * Context wrapped in a ContextActivity. Every register call then records its loader under its
 * placement id, or as the default loader when the id is empty. Events that carry a placement id go
 * to the loader registered for it, or else to the default loader. Errors carry no id and go to
 * every placement loader. All state is static and shared across loaders.
 */
package com.duapps.ad.cache;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.text.TextUtils;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class UnityAdsManager {
    private static final String TAG = UnityAdsManager.class.getSimpleName();

    /**
     * Set before UnityAds.initialize is called, so only the first register call initializes the
     * SDK, whatever the outcome.
     */
    private static boolean initialized = false;

    /**
     * Receives events for placements that have no registered loader. The last loader registered
     * with an empty placement takes this role.
     */
    private static UnityAdLoader defaultLoader;

    /**
     * Maps placement id to loader. A later register call with the same id replaces the earlier
     * loader.
     */
    private static Map<String, UnityAdLoader> placementLoaders = new HashMap<>();

    private static IUnityAdsListener unityListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String placementId) {
            // The lookup by placement falls back to defaultLoader, and if neither exists the event
            // is dropped.
            UnityAdLoader loader = placementLoaders.get(placementId);
            if (loader != null) {
                loader.unityListener.onUnityAdsReady(placementId);
            } else if (defaultLoader != null) {
                defaultLoader.unityListener.onUnityAdsReady(placementId);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            UnityAdLoader loader = placementLoaders.get(placementId);
            if (loader != null) {
                loader.unityListener.onUnityAdsStart(placementId);
            } else if (defaultLoader != null) {
                defaultLoader.unityListener.onUnityAdsStart(placementId);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            // Errors name no placement, so each registered placement loader receives them.
            // defaultLoader gets an error only when no placement loader is registered.
            if (placementLoaders.size() > 0) {
                for (Map.Entry<String, UnityAdLoader> entry: placementLoaders.entrySet()) {
                    final UnityAdLoader loader = entry.getValue();
                    if (loader != null) {
                        loader.unityListener.onUnityAdsError(unityAdsError, message);
                    }
                }
            } else if (defaultLoader != null) {
                defaultLoader.unityListener.onUnityAdsError(unityAdsError, message);
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            UnityAdLoader loader = placementLoaders.get(placementId);
            if (loader != null) {
                loader.unityListener.onUnityAdsFinish(placementId, finishState);
            } else if (defaultLoader != null) {
                defaultLoader.unityListener.onUnityAdsFinish(placementId, finishState);
            }
        }
    };

    public static void register(Context context, UnityAdLoader loader, String placementId) {
        if (!initialized) {
            initialized = true;
            String gameId = AdConfig.getUtGid();
            // UnityAds.initialize is given an Activity, and ContextActivity supplies one built
            // from a plain Context.
            final ContextActivity lifecyclelessActivity = new ContextActivity(context);
            UnityAds.initialize(lifecyclelessActivity, gameId, unityListener);
        }

        // Null and empty ids are both turned into "" so that they go to defaultLoader below.
        if (TextUtils.isEmpty(placementId)) {
            placementId = "";
        }
        // A null loader is accepted, and the call then only initializes the SDK.
        if (loader != null) {
            if (!TextUtils.isEmpty(placementId)) {
                placementLoaders.put(placementId, loader);
            } else {
                defaultLoader = loader;
            }
        }
    }

    // Activity wrapper around a plain Context, so UnityAds can be used without a real Activity.
    static final class ContextActivity extends Activity {
        private final Context appContext;

        public ContextActivity(final Context context) {
            appContext = context;
            final Application application = getApplicationFromContext(context);
            if (null != application) {
                try {
                    // Sets Activity's private mApplication so that getApplication on this wrapper
                    // returns the app's Application. If no field has that name, every field of
                    // Activity typed Application is set instead.
                    final Field mApplication = Activity.class.getDeclaredField("mApplication");
                    mApplication.setAccessible(true);
                    mApplication.set(this, application);
                } catch (final NoSuchFieldException e) {
                    final Field[] declaredFields = Activity.class.getDeclaredFields();
                    for (Field field : declaredFields) {
                        if (field.getType() == Application.class) {
                            field.setAccessible(true);
                            try {
                                field.set(this, application);
                            } catch (final IllegalAccessException ignored) {
                            }
                        }
                    }
                } catch (final IllegalAccessException ignored) {
                }
                // The base context is attached only when an Application was found. Without one,
                // the wrapper has no base context.
                attachBaseContext(context);
            }
        }

        @Override
        public Context getApplicationContext() {
            return appContext;
        }

        @Override
        public Object getSystemService(final String name) {
            return appContext.getSystemService(name);
        }

        /**
         * Checks the context's own type first and then its application context. It returns null
         * when none of them is an Application.
         */
        private static Application getApplicationFromContext(final Context context) {
            if (context instanceof Application) {
                return (Application) context;
            }
            if (context instanceof Activity) {
                return ((Activity) context).getApplication();
            }
            if (context instanceof Service) {
                return ((Service) context).getApplication();
            }

            final Context applicationContext = context.getApplicationContext();
            if (applicationContext instanceof Application) {
                return (Application) applicationContext;
            }

            return null;
        }
    }
}
