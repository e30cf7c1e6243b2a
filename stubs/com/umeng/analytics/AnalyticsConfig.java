package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK's configuration (the channel read from assets/umeng).
 */
public class AnalyticsConfig {

	public static void setChannel(String channel) {
	}
}
