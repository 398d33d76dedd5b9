package com.duapps.ad.cache;

import android.util.Log;

import com.duapps.ad.video.DuVideoAdSDK;

/**
 * SDK内部使用的Log封装输出类
 */
public final class AdLog {
    /**
     * 内部消息的打印格式
     *
     * @param tag 日志的TAG
     * @param msg 日志内容
     * @return 返回完整组装的内容
     */
    public static String formatMessage(String tag, String msg) {
        // Output looks like "{main}[Tag] text": thread name in braces, tag in brackets.
        return new StringBuffer()
                .append("{")
                .append(Thread.currentThread().getName())
                .append("}")
                .append("[")
                .append(tag)
                .append("] ")
                .append(msg).toString();
    }

    public static void printDebug(String msg) {
        // Prints only while the SDK debug flag is on, to standard output rather than the Android
        // log.
        if (DuVideoAdSDK.DEBUG) {
            System.out.println(formatMessage("DAP_VIDEO", msg));
        }
    }

    /**
     * debug输出
     *
     * @param tag 输出TAG
     * @param msg 输出消息
     */
    public static void debug(String tag, String msg) {
        // The message gets formatted twice, so it carries both the caller's tag and the
        // "DAP_VIDEO" tag.
        printDebug(formatMessage(tag, msg));
    }

    /**
     * Error输出，会使用统一标签
     *
     * @param tag       输出TAG
     * @param msg       输出消息
     * @param throwable 异常
     */
    public static void logError(String tag, String msg, Throwable throwable) {
        // Errors always go to the Android log under one fixed tag, whatever the debug flag.
        Log.e("DX-Toolbox-vSDK", formatMessage(tag, msg), throwable);
    }
}
