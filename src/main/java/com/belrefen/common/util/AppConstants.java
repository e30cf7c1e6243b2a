/*
 * Holds a few shared constants, plus serviceQq, a mutable static string that starts empty.
 */
package com.belrefen.common.util;

/**
 * 存放常量
 */
public final class AppConstants {
    public static String serviceQq = "";
	public static final String EMPTY = "";
	public static final int LETTER_COUNT = 26;
}
