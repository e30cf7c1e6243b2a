/*
 * Static fields through which classes share the opened ZixunItem and SysMsg.
 */
package com.belrefen.util;

import com.belrefen.index.data.SysMsg;
import com.belrefen.index.data.ZixunItem;

/**
 * 多个类中共享消息的中间
 * 
 */
public final class SharedState {
	public static ZixunItem openedZixun;
	public static SysMsg openedSysMsg;
}
