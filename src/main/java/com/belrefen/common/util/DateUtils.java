/*
 * Formats epoch times as date strings in the device's default time zone. Each method builds a new
 * SimpleDateFormat per call, so no formatter instance is shared between callers or threads. The
 * Unix-seconds methods multiply by 1000L before building the Date; for example, 90 seconds becomes
 * 90000 ms.
 */
package com.belrefen.common.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

    public static final String now() {
        return formatDateTime(System.currentTimeMillis());
    }

    @SuppressLint("SimpleDateFormat")
    public static final String formatDateTime(final long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(timeMillis));
    }

    @SuppressLint("SimpleDateFormat")
    public static final String formatUnixSeconds(final long unixSeconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(unixSeconds * 1000L));
    }

    @SuppressLint("SimpleDateFormat")
    public static final String formatUnixSecondsToMinute(final long unixSeconds) {
        // The pattern comes from CommonUtil.DATE_TIME_FORMAT, so the output follows whatever that
        // constant holds.
        SimpleDateFormat sdf = new SimpleDateFormat(CommonUtil.DATE_TIME_FORMAT);
        return sdf.format(new Date(unixSeconds * 1000L));
    }

    @SuppressLint("SimpleDateFormat")
    public static final String formatUnixSecondsShort(final long unixSeconds) {
        // The pattern here is taken from CommonUtil.HOUR_MINUTE_FORMAT.
        SimpleDateFormat sdf = new SimpleDateFormat(CommonUtil.HOUR_MINUTE_FORMAT);
        return sdf.format(new Date(unixSeconds * 1000L));
    }

    @SuppressLint("SimpleDateFormat")
    public static final String formatChineseNow() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

}
