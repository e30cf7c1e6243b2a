/*
 * Callback for player state changes, with codes 1 to 8 covering preparation, playback, buffering,
 * completion and error.
 */
package com.belrefen.media.player;

public interface StateListener {

	short STATE_PREPARING = 1;

	short STATE_PREPARED = 2;

	short STATE_PLAYING = 3;

	short STATE_PAUSED = 4;

	short STATE_STOPPED = 5;

	short STATE_BUFFERING = 6;

	short STATE_COMPLETED = 7;

	short STATE_ERROR = 8;

	void onStateChanged(short state);

}
