/*
 * Single callback that receives a short status code.
 */
package com.belrefen.media.player;

public interface StatusListener {
	void onStatus(short state);
}
