/*
 * Holds the proxy's local playback URL, a one-shot AES/CBC string decryptor, and the buffer, chunk
 * and throttle sizes shared by the stream sources and ProxyServer.
 */
package com.belrefen.media.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 统一管理所有加解密
 * 
 */
public final class Crypto {

	public static final String buildLocalUrl(int port) {
		// The current time in the t parameter makes each built URL distinct.
		return "http://127.0.0.1:" + port + "/video.mp4?t="
				+ System.currentTimeMillis();
	}

	public static final String decrypt(byte[] data, String key, String iv) {

		String decryString = null;

		try {
			// Key and IV bytes come from String.getBytes with the platform default charset.
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(),
					ALGORITHM);
			IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			// The string is built only from the byte count that doFinal reports; the method
			// returns null if any step throws.
			byte[] result = new byte[data.length + 16];
			int decrypyLen = cipher.doFinal(data, 0, data.length, result);
			decryString = new String(result, 0, decrypyLen);
		} catch (Exception ex) {
		}

		return decryString;
	}

	private static final String TRANSFORMATION = "AES/CBC/NoPadding";

	private static final String ALGORITHM = "AES";

	/**
	 * Largest byte span that HttpSource requests in one ranged GET.
	 */
	public static final int CHUNK_SIZE = 4194304;

	public static final int THROTTLE_BYTES = 8388608;

	public static final int BUFFER_SIZE = 131072;

}
