package com.belrefen.common.util;

/**
 * 本类包含与发布有关的编译选项及配置
 */
public final class AppConfig {

    /**
     * SSL开关，默认开启
     */
    public static final boolean ENABLE_SSL = true;

    /**
     * 数据统计开关
     */
    public static final boolean ENABLE_ANALYTICS = true;

    /**
     * Crash收集开关
     */
    public static final boolean ENABLE_CRASH_REPORT = false;

    /**
     * 模拟请求，默认关闭
     */
    public static final boolean ENABLE_MOCK = false;

    /**
     * API版本号
     */
    public static final String API_VERSION = "34";

    /**
     * DEBUG模式开关，默认关闭
     */
    public static boolean debugMode = false;
    /**
     * 数据跟踪模式开关，用于数据统计模块的调试，默认关闭
     */
    public static boolean trackMode = false;

    /**
     * the local host every server of the app points at (system property tiku.host, e.g.
     * http://127.0.0.1:8080/), or null to keep the app's own hosts
     */
    public static String localHost() {
        return System.getProperty("tiku.host");
    }
}
