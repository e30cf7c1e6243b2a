package com.umeng.message.entity;

import java.util.Map;

/**
 * Stand-in for the Umeng push SDK's message: the fields the app reads.
 */
public class UMessage {

	public String url;
	public String activity;
	public Map<String, String> extra;
}
