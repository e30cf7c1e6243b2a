/*
 * Holds the compile-time default debug flag that HttpRequest copies when constructed.
 */
package com.belrefen.util.http;

final class DebugConfig {

	/** 本项目通用的调试开关 */
	static final boolean DEBUG = false;
}
