package com.belrefen.zhibo.bbb.session;

/**
 * Constant boolean flags, both disabled.
 */
interface StatusFlags {

	/**
	 * This is a compile-time constant, so changing it means rebuilding every class that reads it.
	 */
	public static final boolean ENABLE_LOGGING = false;

	public static final boolean ENABLE_TRACE = false;

}
