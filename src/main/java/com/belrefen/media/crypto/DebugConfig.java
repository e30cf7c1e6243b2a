/*
 * Holds two compile-time boolean switches, both set to false.
 */
package com.belrefen.media.crypto;

/**
 * 开关
 * 
 */
public class DebugConfig {

	public static final boolean DEBUG_LOG = false;

	public static final boolean DEBUG_TRACE = false;
}
