/*
 * Wraps android.util.Log so each message's tag names the calling class, method and line, read from
 * a fixed frame of the current thread's stack. Each level method checks the public enabled switch
 * and a per-level flag, builds the tag, then sends the message to the static callback if one is
 * set, or to Log otherwise. tagPrefix, enabled and callback are public static fields read on every
 * call, so assigning them affects all later logging. logWarnWithParams and logWarnBlock append a
 * map as a query string and do not check enabled.
 */
package com.belrefen.common.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

/**
 * 日志工具类，可以将调用者的类名、方法名和代码行写入到日志的Tag中，便于查找日志。
 * 可以通过enabled开关日志输出
 */

public class LogUtil {

    /**
     * Private so the class is used only through its static members.
     */
    private LogUtil() {
    }

    private static String buildLogTag(StackTraceElement stackTraceElement) {
        String className = stackTraceElement.getClassName();
        String logTag = String.format("%s.%s(L:%d)", className.substring(className.lastIndexOf(".") + 1),
                stackTraceElement.getMethodName(), stackTraceElement.getLineNumber());
        if (!TextUtils.isEmpty(tagPrefix))
            return tagPrefix + ":" + logTag;
        return logTag;
    }

    /**
     * 打印debug日志
     */
    public static void logDebug(String msg) {
        // The stack is walked only after both checks pass, so a disabled level costs no frame
        // lookup.
        if (enabled && debugEnabled) {
            String logTag = buildLogTag(getCallerStackTrace());
            // A set callback replaces Log output entirely rather than adding to it.
            if (callback != null)
                callback.debug(logTag, msg);
            else
                Log.d(logTag, msg);
        }
    }

    /**
     * 打印debug日志
     */
    public static void logDebug(String msg, Throwable t) {
        if (enabled && debugEnabled) {
            String logTag = buildLogTag(getCallerStackTrace());
            if (callback != null)
                callback.debug(logTag, msg, t);
            else
                Log.d(logTag, msg, t);
        }
    }

    /**
     * 打印error日志
     */
    public static void logError(String msg) {
        if (enabled && errorEnabled) {
            String logTag = buildLogTag(getCallerStackTrace());
            if (callback != null)
                callback.error(logTag, msg);
            else
                Log.e(logTag, msg);
        }
    }

    /**
     * 打印error日志
     */
    public static void logError(String msg, Throwable t) {
        if (enabled && errorEnabled) {
            String logTag = buildLogTag(getCallerStackTrace());
            if (callback != null)
                callback.error(logTag, msg, t);
            else
                Log.e(logTag, msg, t);
        }

    }

    /**
     * 打印info日志
     */
    public static void logInfo(String msg) {
        if (enabled && infoEnabled) {
            String logTag = buildLogTag(getCallerStackTrace());
            if (callback != null)
                callback.info(logTag, msg);
            else
                Log.i(logTag, msg);
        }
    }

    /**
     * 打印info日志
     */
    public static void logInfo(String msg, Throwable t) {
        if (enabled && infoEnabled) {
            String logTag = buildLogTag(getCallerStackTrace());
            if (callback != null)
                callback.info(logTag, msg, t);
            else
                Log.i(logTag, msg, t);
        }
    }

    /**
     * 打印verbose日志
     */
    public static void logVerbose(String msg) {
        if (enabled && verboseEnabled) {
            String logTag = buildLogTag(getCallerStackTrace());
            if (callback != null)
                callback.verbose(logTag, msg);
            else
                Log.v(logTag, msg);
        }
    }

    /**
     * 打印verbose日志
     */
    public static void logVerbose(String msg, Throwable t) {
        if (enabled && verboseEnabled) {
            String logTag = buildLogTag(getCallerStackTrace());
            if (callback != null)
                callback.verbose(logTag, msg, t);
            else
                Log.v(logTag, msg, t);
        }
    }

    /**
     * 打印warn日志
     */
    public static void logWarn(String msg) {
        if (enabled && warnEnabled) {
            String logTag = buildLogTag(getCallerStackTrace());
            if (callback != null)
                callback.warn(logTag, msg);
            else
                Log.w(logTag, msg);
        }
    }

    /**
     * 打印warn日志
     */
    public static void logWarn(String msg, Throwable t) {
        if (enabled && warnEnabled) {
            String logTag = buildLogTag(getCallerStackTrace());
            if (callback != null)
                callback.warn(logTag, msg, t);
            else
                Log.w(logTag, msg, t);
        }
    }

    /**
     * 打印warn日志
     */
    public static void logWarn(Throwable t) {
        if (enabled && warnEnabled) {
            String logTag = buildLogTag(getCallerStackTrace());
            // The callback receives "" as the message, while Log.w gets only the throwable.
            if (callback != null)
                callback.warn(logTag, "", t);
            else
                Log.w(logTag, t);
        }
    }

    /**
     * 打印wtf日志
     */
    public static void logWtf(String msg) {
        if (enabled && wtfEnabled) {
            String logTag = buildLogTag(getCallerStackTrace());
            if (callback != null)
                callback.wtf(logTag, msg);
            else
                Log.wtf(logTag, msg);
        }
    }

    /**
     * 打印wtf日志
     */
    public static void logWtf(String msg, Throwable t) {
        if (enabled && wtfEnabled) {
            String logTag = buildLogTag(getCallerStackTrace());
            if (callback != null)
                callback.wtf(logTag, msg, t);
            else
                Log.wtf(logTag, msg, t);
        }
    }

    /**
     * 打印wtf日志
     */
    public static void logWtf(Throwable t) {
        if (enabled && wtfEnabled) {
            String logTag = buildLogTag(getCallerStackTrace());
            // As in logWarn(Throwable), the callback gets an empty message and Log.wtf only the
            // throwable.
            if (callback != null)
                callback.wtf(logTag, "", t);
            else
                Log.wtf(logTag, t);
        }
    }

    /**
     * Index 4 depends on a fixed call depth: every log method here calls this method directly from
     * its own body, so frame 4 lands on the code that called the log method; an extra wrapper
     * between the caller and a log method, or a direct call from other code, shifts which frame is
     * named.
     */
    public static StackTraceElement getCallerStackTrace() {
        return Thread.currentThread().getStackTrace()[4];
    }

    /**
     * Writes at warn level even when enabled is false; the message is followed directly by the
     * query string, so "load" with {id=7} becomes "load?id=7".
     */
    public static final void logWarnWithParams(String msg, Map<String, String> params) {
        String logTag = buildLogTag(getCallerStackTrace());
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(msg);
        strBuilder.append(buildQueryString(params));
        if (callback != null) {
            callback.warn(logTag, strBuilder.toString());
        } else {
            Log.w(logTag, strBuilder.toString());
        }
    }

    /**
     * Places msg and the query string between start and end markers, with a newline only after the
     * start marker; like logWarnWithParams it writes regardless of enabled.
     */
    public static final void logWarnBlock(String msg, Map<String, String> params, String tag) {
        String logTag = buildLogTag(getCallerStackTrace());
        StringBuilder block = new StringBuilder();
        block.append("-----------------------start------------------------");
        block.append('\n');
        block.append(msg);
        block.append(buildQueryString(params));
        block.append("----------------------end----------------------");
        if (callback != null) {
            callback.warn(logTag, block.toString());
        } else {
            Log.w(logTag, block.toString());
        }
    }

    /**
     * Builds "?k=v&...&" and drops the last character, so a null or empty map contributes "" and
     * {id=7} contributes "?id=7".
     */
    private static final String buildQueryString(Map<String, String> params) {
        StringBuffer bufferString = new StringBuffer();
        bufferString.append('?');
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                bufferString.append(key).append('=').append(params.get(key)).append('&');
            }
        }
        return bufferString.substring(0, bufferString.length() - 1);
    }

    /**
     * tag前缀
     */
    public static String tagPrefix = "";
    /**
     * 是否启用日志输出，默认启用
     */
    public static boolean enabled = true;

    /**
     * These copies are taken at class initialisation, when enabled is still true. Each level
     * method also checks enabled, so assigning enabled later still switches that output off or on.
     */
    private static final boolean debugEnabled = enabled;
    private static final boolean errorEnabled = enabled;
    private static final boolean infoEnabled = enabled;
    private static final boolean verboseEnabled = enabled;
    private static final boolean warnEnabled = enabled;
    private static final boolean wtfEnabled = enabled;

    //日志输出回调
    public static LogCallback callback;

    /**
     * Receives every log line with its built tag once assigned to callback; the Throwable-only
     * warn and wtf methods call the three-argument overloads with "" as msg.
     */
    public static interface LogCallback {
        public void debug(String tag, String msg, Throwable t);

        public void debug(String tag, Throwable t);

        public void debug(String tag, String msg);

        public void verbose(String tag, String msg, Throwable t);

        public void verbose(String tag, String msg);

        public void info(String tag, String msg, Throwable t);

        public void info(String tag, String msg);

        public void warn(String tag, String msg, Throwable t);

        public void warn(String tag, String msg);

        public void error(String tag, String msg, Throwable t);

        public void error(String tag, Throwable t);

        public void error(String tag, String msg);

        public void wtf(String tag, String msg, Throwable t);

        public void wtf(String tag, String msg);
    }
}
