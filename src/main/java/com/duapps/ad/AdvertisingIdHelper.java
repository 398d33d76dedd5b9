/*
 * Finds the device's advertising id and keeps it in a static cache. getAdvertisingId first tries
 * the client library by reflection through findMethodByName, findMethod and invokeQuietly. If that
 * gives nothing, it binds the identifier service itself. In that path AdServiceConnection passes
 * the binder from the connection callback to the waiting caller, and AdIdServiceProxy sends the
 * raw binder calls. Both lookup paths must run off the main thread; only an id that is already
 * cached can be returned on the main thread.
 */
package com.duapps.ad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Helper class for obtaining advertising id from Google Play Services.
 */
public class AdvertisingIdHelper {

    /**
     * Cached id shared by all callers; null or empty means no usable id has been stored yet.
     */
    private static String advertisingId = null;


    /**
     * Advertising id and its limit-ad-tracking flag.
     */
    public static final class AdIdInfo {

        /**
         * Both values are set once in the constructor and only read afterwards.
         */
        private final String id;
        private final boolean limitAdTracking;

        AdIdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return this.id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return this.limitAdTracking;
        }
    }

    /**
     * Returns null when the invocation throws, so callers cannot tell a failed call from a method
     * that returned null.
     */
    static Object invokeQuietly(Object target, Method method, Object[] args) {
        Object result = null;
        try {
            result = method.invoke(target, args);
        } catch (Exception e) {
        }
        return result;
    }

    public static String getAdvertisingId(Context context) {
        String advertisingId;
        // A non-empty cached id skips the thread check, so a second call on the main thread still
        // succeeds after one background lookup.
        if (!TextUtils.isEmpty(AdvertisingIdHelper.advertisingId)) {
            advertisingId = AdvertisingIdHelper.advertisingId;
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot get advertising info on main thread.");
        } else {
            // Reflection is tried first; the direct service binding is only the fallback when
            // reflection yields null or "".
            String advIdReflection = getAdIdViaReflection(context);
            if (TextUtils.isEmpty(advIdReflection)) {
                advertisingId = getAdIdViaService(context);
            } else {
                advertisingId = advIdReflection;
            }

            // Null from both paths is stored as "", and TextUtils.isEmpty treats "" as missing, so
            // every later call repeats the full lookup.
            if (advertisingId == null) {
                advertisingId = "";
            }

            if (LogConfig.logEnabled) Logger.d("GMS", "getAdvertisingId = " + advertisingId);
            AdvertisingIdHelper.advertisingId = advertisingId;
        }

        return advertisingId;
    }

    /**
     * getMethod sees only public methods, inherited ones included; a missing method gives null
     * instead of an exception.
     */
    static Method findMethod(Class<?> cls, String methodName, Class<?>[] parameterTypes) {
        Method method = null;
        try {
            method = cls.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
        }
        return method;
    }

    /**
     * Null when the class is not on the classpath or lacks the method, which is how
     * getAdIdViaReflection detects that the client library is absent.
     */
    static Method findMethodByName(String className, String methodName, Class<?>[] parameterTypes) {
        Method method = null;
        try {
            method = findMethod(Class.forName(className), methodName, parameterTypes);
        } catch (ClassNotFoundException e) {
        }
        return method;
    }

    /**
     * Returns null when the bind is refused or any step of the exchange throws.
     */
    public static AdIdInfo getAdIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        AdServiceConnection connection = new AdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        AdIdInfo adIdInfo;
        // Flag 1 is Context.BIND_AUTO_CREATE, so the service is started if it is not already
        // running.
        if (context.bindService(intent, connection, 1)) {
            try {
                // takeBinder blocks this worker thread until onServiceConnected puts the binder
                // into the queue, which is why the main thread is refused above.
                AdIdServiceProxy proxy = new AdIdServiceProxy(connection.takeBinder());
                adIdInfo = new AdIdInfo(proxy.readAdId(), proxy.readLimitFlag(true));
            } catch (Exception e) {
                return null;
            } finally {
                // Runs on success and after the early return in the catch, so a connection that
                // bound is always released.
                context.unbindService(connection);
            }
        } else {
            adIdInfo = null;
        }
        return adIdInfo;
    }

    /**
     * Returns the id as an Object cast to String, or null when the class, either method, or the
     * invocation is missing; isLimitAdTrackingEnabled is looked up only as a presence check and
     * never called.
     */
    private static String getAdIdViaReflection(Context context) {
        Method advertisingIdInfo = findMethodByName("com.google.android.gms.ads.identifier.AdvertisingIdClient",
                "getAdvertisingIdInfo", new Class[]{Context.class});
        Object adId = null;

        if (advertisingIdInfo == null) {
            if (LogConfig.logEnabled) Logger.d("GMS", "getAdvertisingIdInfo =  null");
        } else {
            Object advertisingInfo = invokeQuietly(null, advertisingIdInfo, new Object[]{context});
            if (advertisingInfo == null) {
                if (LogConfig.logEnabled) Logger.d("GMS", "advertisingInfo =  null");
            } else {
                Method getIdMethod = findMethod(advertisingInfo.getClass(), "getId", new Class[0]);
                Method limitTrackingMethod = findMethod(advertisingInfo.getClass(), "isLimitAdTrackingEnabled", new Class[0]);
                if (getIdMethod == null || limitTrackingMethod == null) {
                    if (LogConfig.logEnabled) Logger.d("GMS", "getId =  null or isLimitAdTrackingEnabled = null");
                } else {
                    adId = invokeQuietly(advertisingInfo, getIdMethod, new Object[0]);
                }
            }
        }

        return ((String) adId);
    }

    /**
     * A null from getAdIdInfo makes getId throw a NullPointerException, which the catch turns into
     * a null result.
     */
    private static String getAdIdViaService(Context context) {
        try {
            AdIdInfo adIdInfo = getAdIdInfo(context);
            return adIdInfo.getId();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hands the binder from the connection callback thread to the thread blocked in takeBinder,
     * through an unbounded queue.
     */
    private static class AdServiceConnection implements ServiceConnection {

        private final BlockingQueue<IBinder> binderQueue;
        /**
         * One-shot guard: a second takeBinder call throws, because the queue would never get
         * another binder.
         */
        boolean consumed;

        public AdServiceConnection() {
            this.consumed = false;
            this.binderQueue = new LinkedBlockingQueue<>();
        }

        public IBinder takeBinder() throws InterruptedException {
            if (this.consumed) {
                throw new IllegalStateException("Binder already consumed");
            }
            this.consumed = true;
            return this.binderQueue.take();
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                this.binderQueue.put(binder);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    }

    /**
     * Each call writes the interface token, sends a numbered transaction and calls readException,
     * which rethrows an exception the remote side reported before the reply is read.
     */
    private static final class AdIdServiceProxy implements IInterface {

        private IBinder remote;

        public AdIdServiceProxy(IBinder binder) {
            this.remote = binder;
        }

        public String readAdId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Transaction 1 replies with the id string.
                this.remote.transact(1, data, reply, 0);
                reply.readException();
                String readString = reply.readString();
                return readString;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Sends checkFlag as 1 or 0 with transaction 2; a reply of 0 yields false and any other
         * int yields true, for example 1 or -1.
         */
        public boolean readLimitFlag(boolean checkFlag) throws RemoteException {
            boolean limited = true;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(checkFlag ? 1 : 0);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                int result = reply.readInt();
                if (result == 0) {
                    limited = false;
                }
                return limited;
            } finally {
                // The reply is recycled before the request, and both are recycled even when the
                // transaction throws.
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public IBinder asBinder() {
            return this.remote;
        }
    }
}
