/*
 * Sends analytics events to the MobclickAgent SDK, with string constants for event names, actions,
 * login sources and parameter keys. Every report ends in reportEventWithParams or
 * reportEventWithParamsAndValue, which add the current hour and the app version to the parameter
 * map before handing it to the SDK. The shorter methods only build a one-entry map or pass null.
 * The string values of these constants are what the analytics backend receives, so changing a
 * value changes the reported name.
 */
package com.belrefen.common.util;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 事件统计工具类，用于配合友盟客户端事件的统计工作
 *
 */
public class EventStats {

    //登录注册的来源-微信
    public static final String SOURCE_WEIXIN = "weixin";

    //登录注册的来源-微博
    public static final String SOURCE_WEIBO = "weibo";

    //登录注册的来源-QQ
    public static final String SOURCE_QQ = "qq";

    //Action--登录
    public static final String ACTION_LOGIN = "login";

    //Action--注册
    public static final String ACTION_REGISTER = "register";

    //Action--找回密码
    public static final String ACTION_FIND_PASSWORD = "findPassword";

    //Action--智能冲刺
    public static final String ACTION_SMART = "smart";

    //Action--组卷
    public static final String ACTION_ZUJUAN = "zujuan";

    //Action--真题库
    public static final String ACTION_ZHENTI = "zhenti";

    //Action--VIP
    public static final String ACTION_VIP = "vip";

    //Event-智能冲刺
    public static final String EVENT_SPRINT = "Sprint";

    //Event-启动
    public static final String EVENT_LAUNCH = "Launch";

    //Event-排行榜
    public static final String EVENT_RANK_LIST = "RankList";

    //Event-购买
    public static final String EVENT_BUY = "Buy";

    //Event-总收益
    public static final String EVENT_TOTAL_INCOME = "TotalIncome";

    //Event-打开开屏广告
    public static final String EVENT_OPEN_SPREAD_AD = "openSpreadAd";

    //Event-问答
    public static final String EVENT_Q_A = "Q_A";

    //Event-阅读PDF
    public static final String EVENT_READ_PDF = "ReadPDF";

    //Event-直播
    public static final String EVENT_LIVE = "Live";

    //Event-每日打卡
    public static final String EVENT_DAILY_CHECK = "DailyCheck";

    //Event-举报
    public static final String EVENT_REPORT = "Report";

    //Event-账户统计
    public static final String EVENT_ACCOUNT_STATS = "AccountStats";

    //Event-页面二维码
    public static final String EVENT_PAGE_QR_CODE = "PageQRCode";

    //Event-分享帖子
    public static final String EVENT_SHARE_TOPIC = "ShareTopic";

    //Event-选择科目
    public static final String EVENT_SELECT_SUBJECT = "SelectSubject";

    //Event-设置倒计时
    public static final String EVENT_SET_COUNT_DOWN = "SetCountDown";

    //Event-阅读帖子
    public static final String EVENT_READ_TOPIC = "ReadTopic";

    //Event-通过QQ咨询客服
    public static final String EVENT_CONSULT_FROM_QQ = "ConsultFromQQ";

    //参数-类型
    public static final String KEY_TYPE = "type";

    //参数-科目名
    public static final String KEY_SUBJECT_NAME = "subjectName";

    //参数-帖子标题
    public static final String KEY_TOPIC_TITLE = "topicTitle";

    //参数-帖子ID
    public static final String KEY_TOPIC_ID = "topicId";

    //参数-版本
    public static final String KEY_VERSION = "version";

    //参数-当前时间
    public static final String KEY_TIME = "time";

    /**
     * 统计智能冲刺事件
     *
     * @param type 类型
     */
    public static final void reportSprint(Context context, String type) {
        // Only the type key is set here; time and version are added by reportEventWithParams.
        Map<String, String> params = new ArrayMap<>();
        params.put(KEY_TYPE, type);
        reportEventWithParams(context, EVENT_SPRINT, params);
    }

    /**
     * 统计各终端账号数据量
     */
    public static final void reportAccountStats(Context context, String type) {
        // Same shape as reportSprint, reported under the AccountStats event.
        Map<String, String> params = new ArrayMap<>();
        params.put(KEY_TYPE, type);
        reportEventWithParams(context, EVENT_ACCOUNT_STATS, params);
    }

    /**
     * 统计不带参数的事件
     */
    public static final void reportEvent(Context context, String event) {
        // Passing null lets reportEventWithParams create the map.
        reportEventWithParams(context, event, null);
    }

    /**
     * 统计带参数的事件
     */
    public static final void reportEventWithParams(Context context, String event,
                                                   Map<String, String> params) {
        // A null map is replaced with a fresh one; a non-null map belongs to the caller and is
        // changed in place, gaining time and version entries that overwrite any the caller already
        // set.
        if (params == null)
            params = new ArrayMap<>();
        // time holds only the hour of day: current millis are divided by 1000 into seconds and
        // formatDate multiplies back, so a call at 14:35 sends "14".
        params.put(KEY_TIME, CommonUtil.formatDate(System.currentTimeMillis() / 1000, CommonUtil.HOUR_FORMAT));
        // version is "" when the package lookup fails.
        params.put(KEY_VERSION, CommonUtil.getVersionName(context));
        MobclickAgent.onEvent(context, event, params);
    }

    /**
     * 统计不带参数、带数值的事件
     */
    public static final void reportEventWithValue(Context context, String event, int value) {
        // Delegates with a null map so the value variant also gets time and version.
        reportEventWithParamsAndValue(context, event, null, value);
    }

    /**
     * 统计带参数、带数值的事件
     */
    public static final void reportEventWithParamsAndValue(Context context, String event,
                                                           Map<String, String> params, int value) {
        // Same map handling as reportEventWithParams; the int value is passed to onEventValue
        // alongside the map.
        if (params == null)
            params = new ArrayMap<>();
        params.put(KEY_TIME, CommonUtil.formatDate(System.currentTimeMillis() / 1000, CommonUtil.HOUR_FORMAT));
        params.put(KEY_VERSION, CommonUtil.getVersionName(context));
        MobclickAgent.onEventValue(context, event, params, value);
    }

}
