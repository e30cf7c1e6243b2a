/*
 * Sink for 16-bit PCM samples, with restart and stop controls.
 */
package com.belrefen.media.player;

public interface AudioOutput {

	void write(short sample[],int length);

	void restart();

	void stop();

}
