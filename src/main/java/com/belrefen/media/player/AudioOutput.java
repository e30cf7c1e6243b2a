package com.belrefen.media.player;

public interface AudioOutput {

	void write(short sample[],int offset);

	void restart();

	void stop();

}
