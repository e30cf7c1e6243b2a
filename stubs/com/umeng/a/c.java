package com.umeng.a;

/**
 * Stand-in for the Umeng analytics SDK's global switch (the SDK can't be had here). It does nothing.
 */
public class c {

	/** global switch of the SDK */
	public static void e(boolean enabled) {
	}
}
