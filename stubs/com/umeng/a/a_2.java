package com.umeng.a;

/**
 * Stand-in for the Umeng analytics SDK's configuration (the app key or channel read from assets/umeng).
 */
public class a_2 {

	public static void a(String key) {
	}
}
