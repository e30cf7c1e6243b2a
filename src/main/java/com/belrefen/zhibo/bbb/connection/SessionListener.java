/*
 * Callbacks through which ConnectListener reports connection success and loss to a session.
 */
package com.belrefen.zhibo.bbb.connection;

public interface SessionListener {

	void onConnected();

	void onDisconnected();

}
