package com.gauss.speex.encode;

import org.xiph.speex.SpeexDecoder;

/**
 * Stand-in for the JNI wrapper of libspeex (com.gauss.speex, no artifact): hands on to the pure-Java
 * decoder of com.tianscar.javasound:javasound-speex. Narrowband, 8 kHz, mono.
 */
public class Speex {

	private SpeexDecoder decoder;

	public Speex() {
	}

	public void init() {
		decoder = new SpeexDecoder();
		decoder.init(0, 8000, 1, false);
	}

	/**
	 * Decodes one encoded frame into pcm; returns the sample count (0 for a corrupt frame).
	 */
	public int decode(byte[] encoded, short[] pcm, int length) {
		try {
			decoder.processData(encoded, 0, length);
			int samples = decoder.getProcessedDataByteSize() / 2;
			decoder.getProcessedData(pcm, 0);
			return samples;
		} catch (Exception e) {
			return 0;
		}
	}
}
