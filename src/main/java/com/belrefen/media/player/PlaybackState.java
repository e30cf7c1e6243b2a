package com.belrefen.media.player;

/**
 * Play state shared by the video controllers: the source to play and the keyed segment's id and
 * token, which become the cipher IV and key of an encrypted source.
 */
public class PlaybackState extends MediaItem {

	/** segment id: the hex IV of an encrypted source */
	public String id;
	/** segment token: the hex key of an encrypted source */
	public String token;
	public int playType;

	/**
	 * sets the source to play; mode {@link #CIPHER_AES} plays it decrypted with id and token. A new
	 * source starts from 0; the same source resumes at startPosition.
	 */
	public void play(String url, byte mode) {
		if (!url.equals(sourceUrl))
			startPosition = 0;
		setSource(url, mode);
		cipherKey = token;
		cipherIv = id;
	}
}
