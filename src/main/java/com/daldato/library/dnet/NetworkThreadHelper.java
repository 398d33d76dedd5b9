/*
 * Schedules network tasks on two background threads owned by a lazily created singleton, one of
 * higher priority for urgent or user-started work and one for everything else. Each commonGet and
 * commonPost overload fills a NetWorkTaskInfo from its arguments, wraps it in a DownloadTask or
 * PostTask and posts it. Every overload returns at once except the commonPost that waits for a
 * status. Each thread runs its queued tasks one after another, so a slow task, including its retry
 * sleeps, holds back every task queued behind it on the same thread.
 */
package com.daldato.library.dnet;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NetworkThreadHelper {
    private final Handler priorityHandler;
    private final Handler normalHandler;
    // instance

    private static volatile NetworkThreadHelper instance;

    // private initialization
    private NetworkThreadHelper() {
        // Java thread priorities run from 1 to 10 with 5 as normal, so both threads sit above
        // normal and the priority thread one step above the other.
        priorityHandler = newHandler("priority_thread", 8);
        normalHandler = newHandler("normal_thread", 7);
    }

    /**
     * @param threadName name of the HandlerThread
     * @param priority   the thread priority
     * @return New instance of Handler
     * @see <a href="http://developer.android.com/reference/android/os/HandlerThread.html">reference</a>
     */
    private Handler newHandler(String threadName, int priority) {
        // The thread is started before getLooper(), which waits until the looper exists; the
        // Handler then runs posted tasks on that thread.
        HandlerThread handlerThread = new HandlerThread(threadName);
        handlerThread.setPriority(priority);
        handlerThread.start();
        return new Handler(getThreadLooper(handlerThread));
    }

    private Looper getThreadLooper(HandlerThread handlerThread) {
        return handlerThread.getLooper();
    }

    /**
     * The post methods are synchronized on the helper, so posts from several callers reach the
     * queues one at a time.
     */
    private synchronized void postNormal(NetworkTaskImpl run) {
        normalHandler.post(run);
    }

    private synchronized void postPriorityDelayed(NetworkTaskImpl run, long delayed) {
        priorityHandler.postDelayed(run, delayed);
    }

    private synchronized void postNormalDelayed(NetworkTaskImpl run, long delayed) {
        normalHandler.postDelayed(run, delayed);
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to threads
     * that skip the lock, and the second check stops two threads that both saw null from creating
     * two helpers.
     */
    public static NetworkThreadHelper getInstance() {
        if (instance == null) {
            synchronized (NetworkThreadHelper.class) {
                if (instance == null) {
                    instance = new NetworkThreadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches url with no storage directory, on the priority thread when isPriority is true, and
     * returns the task as its controller. useragent is stored in info.cookie, which
     * configureConnection sends as the User-Agent.
     */
    public IDownloadController commonGet(@NonNull Context context,
                                         int mode,
                                         @NonNull String url,
                                         @NonNull String useragent,
                                         @NonNull INetworkProgressListener listener,
                                         boolean isPriority) {
        NetWorkTaskInfo info = new NetWorkTaskInfo(url);
        info.mode = mode;
        info.cookie = useragent;
        DownloadTask task = new DownloadTask(context, info, listener);

        if (isPriority) {

            postPriorityDelayed(task, 0);
        } else {
            postNormal(task);
        }
        return task;
    }

    /**
     * Downloads url into storageDir, recording settedLength as the expected total size and passing
     * maxBandWidth on in the task info; user tasks go to the priority thread.
     */
    public IDownloadController commonGet(@NonNull Context context,
                                         int mode,
                                         @NonNull String url,
                                         @NonNull String useragent,
                                         @NonNull String storageDir,
                                         long settedLength,
                                         @NonNull INetworkProgressListener listener,
                                         boolean isUserTask,
                                         long maxBandWidth) {
        NetWorkTaskInfo info = new NetWorkTaskInfo(url, storageDir);
        info.totalBytes = settedLength;
        info.mode = mode;
        info.cookie = useragent;
        info.maxBandWidth = maxBandWidth;
        DownloadTask task = new DownloadTask(context, info, listener);
        if (isUserTask) {
            postPriorityDelayed(task, 0);
        } else {
            postNormal(task);
        }
        return task;
    }

    /**
     * Queues a plain fetch on the normal thread and returns no controller.
     */
    public void commonGet(@NonNull Context context,
                          int mode,
                          @NonNull String url,
                          @NonNull INetworkProgressListener listener) {
        NetWorkTaskInfo info = new NetWorkTaskInfo(url);
        info.mode = mode;
        DownloadTask task = new DownloadTask(context, info, listener);
        postNormal(task);
    }

    public void commonGet(@NonNull Context context,
                          int mode,
                          @NonNull String url,
                          @NonNull String useragent,
                          @NonNull String storageDir,
                          long settedLength,
                          @NonNull INetworkProgressListener listener) {
        NetWorkTaskInfo info = new NetWorkTaskInfo(url, storageDir);
        info.totalBytes = settedLength;
        info.mode = mode;
        info.cookie = useragent;
        DownloadTask task = new DownloadTask(context, info, listener);
        postNormal(task);
    }

    /**
     * Hands the caller's responseHeaders map to the task together with the header names to look
     * for; requestExtraHeaders are added to the request.
     */
    public void commonGet(@NonNull Context context,
                          int mode,
                          @NonNull String url,
                          @Nullable List<String> requestHeaderNames,
                          @Nullable Map<String, List<String>> responseHeaders,
                          @Nullable Map<String, String> requestExtraHeaders,
                          @NonNull INetworkProgressListener listener) {
        NetWorkTaskInfo info = new NetWorkTaskInfo(url);
        info.headerNames = requestHeaderNames;
        info.headers = responseHeaders;
        info.extraHeaders = requestExtraHeaders;
        info.mode = mode;
        DownloadTask task = new DownloadTask(context, info, listener);
        postNormal(task);
    }

    /**
     * Sends body and returns the task's final status, blocking the caller for up to 60 s. Called
     * on the normal thread, it would block the very thread that must run the task, and the wait
     * would end only at the timeout. If the task has not ended within 60 s the value read is still
     * 0; an interrupt returns 195.
     */
    public int commonPost(@NonNull Context context,
                          int mode,
                          @NonNull String url,
                          @NonNull byte[] body,
                          @Nullable Map<String, String> requestExtraHeaders,
                          @NonNull String useragent) {

        NetWorkTaskInfo info = new NetWorkTaskInfo(url);
        info.extraHeaders = requestExtraHeaders;
        info.mode = mode;
        info.cookie = useragent;
        // With resumable false the connection does not follow redirects, so PostTask's own
        // redirect handling sees and counts them.
        info.resumable = false;

        final CountDownLatch latch = new CountDownLatch(1);
        // Single-element array so the listener, running on the task thread, can hand back the
        // status; countDown before await's return makes that write visible to the waiting caller.
        final int[] resultCode = new int[1];

        PostTask task = new PostTask(context, body, info, new INetworkProgressListener() {
            @Override
            public void onTaskStart(@NonNull Context context, @NonNull NetWorkTaskInfo info, long state) {
            }

            @Override
            public void onUpdateProgress(@NonNull Context context, @NonNull NetWorkTaskInfo info, long state) {

            }

            @Override
            public void onTaskEnd(@NonNull Context context, @NonNull NetWorkTaskInfo info, @Nullable byte[] result) {
                resultCode[0] = info.status;
                latch.countDown();
            }
        });
        postNormal(task);
        try {
            latch.await(60, TimeUnit.SECONDS);
            return resultCode[0];
        } catch (InterruptedException e) {
            return 195;
        }

    }

    /**
     * Asynchronous POST on the normal thread. The listener receives the response bytes, and on a
     * 200 or 206 the named response headers are copied into responseHeaders when both the names
     * and the map are given.
     */
    public void commonPost(@NonNull Context context,
                           int mode,
                           @NonNull String url,
                           @NonNull byte[] body,
                           @Nullable List<String> requestHeaderNames,
                           @Nullable Map<String, List<String>> responseHeaders,
                           @Nullable Map<String, String> requestExtraHeaders,
                           @NonNull INetworkProgressListener listener) {

        NetWorkTaskInfo info = new NetWorkTaskInfo(url);
        info.headerNames = requestHeaderNames;
        info.headers = responseHeaders;
        info.extraHeaders = requestExtraHeaders;
        info.mode = mode;

        PostTask task = new PostTask(context, body, info, listener);
        postNormal(task);

    }


    /**
     * Quits the given thread's looper; messages still queued on it are dropped without running.
     */
    public synchronized void destroy(HandlerThread handlerThread) {
        getThreadLooper(handlerThread).quit();
    }

}
