/*
 * Describes one playable source and its cipher settings, and decides how the player reaches it.
 * decideProxy sets isLocal from the URL scheme and chooses whether playback goes through the local
 * proxy. resolvePath then sets playUrl to either the proxy URL on localPort or the source itself.
 * playState tracks whether playback is ready or buffering.
 */
package com.belrefen.media.player;

import com.belrefen.media.crypto.Crypto;

public class MediaItem {

	public static final byte CIPHER_NONE = 0x00;
	public static final byte CIPHER_AES = 0x01;

	public String sourceUrl;
	public String displayName;
	public String cipherKey;
	public String cipherIv;
	public byte cipherType;
	public boolean isLocal;
	public boolean useProxy;
	public int localPort;
	public String playUrl;
	public int playState;
	public int startPosition;

	public void reset() {
		playUrl = null;
		sourceUrl = null;
		startPosition = 0;
		playState = STATE_IDLE;
	}

	public void setSource(String url, byte cipher) {
		sourceUrl = url;
		cipherType = cipher;
	}

	/**
	 * Buffering maps to STATE_BUFFERING; every other StateListener code, including stop and error,
	 * maps to STATE_READY.
	 */
	public void setState(short state) {
		if (state == StateListener.STATE_BUFFERING)
			playState = STATE_BUFFERING;
		else
			playState = STATE_READY;
	}

	public boolean isActive() {
		return playState == STATE_READY || playState == STATE_BUFFERING;
	}

	public void clearState() {
		playState = STATE_IDLE;
	}

	/**
	 * Copies only the source, cipher, locality and port fields; playback state and playUrl are
	 * left as they are.
	 */
	public void copyFrom(MediaItem other) {
		this.sourceUrl = other.sourceUrl;
		this.cipherType = other.cipherType;
		this.isLocal = other.isLocal;
		this.localPort = other.localPort;
		this.cipherKey = other.cipherKey;
		this.cipherIv = other.cipherIv;
	}

	/**
	 * Scope 1 sends every local file through the proxy; any other scope proxies only AES content.
	 */
	public boolean decideProxy(int decryptScope) {
		updateLocalFlag();
		switch (decryptScope) {
		case 1:
			// local files always go through the proxy
			if (isLocal)
				useProxy = true;
			else
				useProxy = (cipherType == CIPHER_AES);
			break;
		case SELECT_ALWAYS:
		default:
			useProxy = (cipherType == CIPHER_AES);
			break;
		}
		return useProxy;
	}

	public void updateLocalFlag() {
		isLocal = true;
		if (sourceUrl != null && sourceUrl.length() > 8) {
			if (sourceUrl.startsWith("http://")
					|| sourceUrl.startsWith("https://"))
				isLocal = false;
		}
	}

	/**
	 * useProxy comes from decideProxy, and the proxy URL uses the localPort that ProxyServer
	 * wrote.
	 */
	public void resolvePath() {
		if (useProxy)
			playUrl = Crypto.buildLocalUrl(localPort);
		else
			playUrl = sourceUrl;
	}

	/**
	 * Local files skip their first 2 bytes when served through ProxyServer.
	 */
	public int getSkipBytes() {
		return isLocal ? 2 : 0;
	}

	/**
	 * An item counts as encrypted only with both a key and the AES cipher type.
	 */
	public boolean isEncrypted() {
		if (cipherKey == null)
			return false;
		return cipherType == CIPHER_AES;
	}

	public static final int STATE_IDLE = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_BUFFERING = 2;

	private static final int SELECT_ALWAYS = 2;

}
