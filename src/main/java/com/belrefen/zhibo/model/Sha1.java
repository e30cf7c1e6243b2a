/*
 * Computes a SHA-1 digest of a byte array, as 20 bytes or a lowercase hex string. Each call resets
 * the running state and pads the input. It then loads the first 16 big-endian words of each
 * 64-byte block and runs processBlock, and finally writes the five state words out big-endian. The
 * state and the 80-word schedule are instance fields shared by these steps, so every call
 * overwrites them.
 */
package com.belrefen.zhibo.model;

public final class Sha1 {

	private final int[] INITIAL_STATE = { 0x67452301, 0xefcdab89, 0x98badcfe,
			0x10325476, 0xc3d2e1f0 };

	private int[] digestState = new int[5];

	private int[] schedule = new int[80];

	/**
	 * processInput returns 20, which sizes the output for five 4-byte words.
	 */
	public byte[] digest(byte[] bytes) {
		int len = processInput(bytes);
		byte[] hash = new byte[len];
		for (int i = 0; i < digestState.length; i++) {
			writeWord(digestState[i], hash, i * 4);
		}
		return hash;
	}

	private int processInput(byte[] bytes) {
		System.arraycopy(INITIAL_STATE, 0, digestState, 0,
				INITIAL_STATE.length);

		byte[] block = padMessage(bytes);

		// Padding always produces a multiple of 64 bytes, so this division is exact; a 3-byte
		// input makes one block.
		int blockCount = block.length / 64;
		for (int currentBlock = 0; currentBlock < blockCount; currentBlock++) {
			for (int j = 0; j < 16; j++) {
				schedule[j] = readWord(block, currentBlock * 64 + j * 4);
			}
			processBlock();
		}
		return 20;
	}

	/**
	 * Appends 0x80, then zeros, then the bit length as 8 big-endian bytes. For a 3-byte input:
	 * remainder 3, 52 zeros, and l2 = 64 = 3+1+52+8. From remainder 56 upward the length no longer
	 * fits, so a whole extra block is added; remainder 56 gives 63 zeros and length+72 bytes.
	 */
	private byte[] padMessage(byte[] input) {
		int length = input.length;
		int paddingLength = 0;
		int remainder = length % 64;
		int l2;
		if (remainder < 56) {
			paddingLength = 55 - remainder;
			l2 = length + 64 - remainder;
		} else if (remainder == 56) {
			paddingLength = 63;
			l2 = length + 64 + 8;
		} else {
			paddingLength = 63 - remainder + 56;
			l2 = length + 64 - remainder + 64;
		}
		byte[] padded = new byte[l2];

		System.arraycopy(input, 0, padded, 0, length);

		int n = length + 1;
		padded[length] = (byte) 0x80;

		for (int i = 0; i < paddingLength; i++, n++) {
			padded[n] = (byte) 0;
		}

		// Computed as a long so inputs over 256 MB do not overflow when converted to bits.
		long ml = (long) length * 8;
		byte b8 = (byte) (ml & (long) 0xff);
		byte b7 = (byte) ((ml >> 8) & (long) 0xff);
		padded[n++] = (byte) (ml >> 56);
		padded[n++] = (byte) ((ml >> 48) & (long) 0xff);
		padded[n++] = (byte) ((ml >> 40) & (long) 0xff);
		padded[n++] = (byte) ((ml >> 32) & (long) 0xff);
		padded[n++] = (byte) ((ml >> 24) & (long) 0xff);
		padded[n++] = (byte) ((ml >> 16) & (long) 0xff);
		padded[n++] = b7;
		padded[n++] = b8;

		return padded;
	}

	private int choose(int x, int y, int z) {
		return (x & y) | ((~x) & z);
	}

	private int parity(int x, int y, int z) {
		return x ^ y ^ z;
	}

	private int majority(int x, int y, int z) {
		return (x & y) | (x & z) | (y & z);
	}

	/**
	 * The >>> shift brings the wrapped bits in without sign extension; callers rotate by 1, 5 or
	 * 30.
	 */
	private int rotateLeft(int n, int rotation) {
		return ((n << rotation) | (n >>> (32 - rotation)));

	}

	/**
	 * Extends the 16 loaded words to 80, then runs four 20-step rounds on a copy of the state,
	 * each round with its own mixing function and constant. The result is added back into
	 * digestState word by word, wrapping around as int arithmetic does.
	 */
	private void processBlock() {
		for (int i = 16; i <= 79; i++) {
			schedule[i] = rotateLeft(schedule[i - 3] ^ schedule[i - 8]
					^ schedule[i - 14] ^ schedule[i - 16], 1);
		}
		int[] state = new int[5];
		for (int j = 0; j < state.length; j++) {
			state[j] = digestState[j];
		}
		int index = 0;
		int temp = 0;
		for (index = 0; index <= 19; index++) {
			temp = rotateLeft(state[0], 5)
					+ choose(state[1], state[2], state[3]) + state[4]
					+ schedule[index] + 0x5a827999;
			state[4] = state[3];
			state[3] = state[2];
			state[2] = rotateLeft(state[1], 30);
			state[1] = state[0];
			state[0] = temp;
		}
		for (index = 20; index <= 39; index++) {
			temp = rotateLeft(state[0], 5)
					+ parity(state[1], state[2], state[3]) + state[4]
					+ schedule[index] + 0x6ed9eba1;
			state[4] = state[3];
			state[3] = state[2];
			state[2] = rotateLeft(state[1], 30);
			state[1] = state[0];
			state[0] = temp;
		}
		for (index = 40; index <= 59; index++) {
			temp = rotateLeft(state[0], 5)
					+ majority(state[1], state[2], state[3]) + state[4]
					+ schedule[index] + 0x8f1bbcdc;
			state[4] = state[3];
			state[3] = state[2];
			state[2] = rotateLeft(state[1], 30);
			state[1] = state[0];
			state[0] = temp;
		}
		for (index = 60; index <= 79; index++) {
			temp = rotateLeft(state[0], 5)
					+ parity(state[1], state[2], state[3]) + state[4]
					+ schedule[index] + 0xca62c1d6;
			state[4] = state[3];
			state[3] = state[2];
			state[2] = rotateLeft(state[1], 30);
			state[1] = state[0];
			state[0] = temp;
		}
		for (int j = 0; j < state.length; j++) {
			digestState[j] += state[j];
		}
		for (int j = 0; j < schedule.length; j++) {
			schedule[j] = 0;
		}
	}

	/**
	 * The & 0xff stops sign extension of negative bytes, e.g. byte 0x80 contributes 0x80, not
	 * 0xFFFFFF80.
	 */
	private int readWord(byte[] in, int offset) {
		return (in[offset] & 0xff) << 24
				| (in[offset + 1] & 0xff) << 16
				| (in[offset + 2] & 0xff) << 8
				| (in[offset + 3] & 0xff);
	}

	private void writeWord(int word, byte[] out, int offset) {
		out[offset] = (byte) (word >>> 24);
		out[offset + 1] = (byte) (word >>> 16);
		out[offset + 2] = (byte) (word >>> 8);
		out[offset + 3] = (byte) word;
	}

	private static String byteToHex(byte b) {
		// Returns hex String representation of byte b
		char hexDigit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		// Masks each nibble to 0..15 so negative bytes map correctly, e.g. (byte)0xAB gives "ab".
		char[] array = { hexDigit[(b >>> 4) & 0x0f], hexDigit[b & 0x0f] };
		return new String(array);
	}

	private static String bytesToHex(byte[] b) {
		// Returns a hex String representation of byte array b
		String result = "";
		for (int i = 0; i < b.length; i++) {
			result += byteToHex(b[i]);
		}
		return result;
	}

	/**
	 * Yields 40 lowercase hex characters.
	 */
	public String digestHex(byte[] bytes) {
		return bytesToHex(digest(bytes));
	}

}
