package com.belrefen.zhibo.bbb.player.face;

/**
 * An emoticon in a chat message: its number (name) and its place in the text (position).
 */
public class FaceSprite {

	private String name;

	private int position;

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * The emoticon number, e.g. 12 for face/png/emo_12.png; -1 when the name is no number.
	 */
	public int getIndex() {
		try {
			return Integer.parseInt(name);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * The tag sent inside &lt;sprites&gt;; the chat list parses src before index.
	 */
	@Override
	public String toString() {
		return "<sprite src=\"emotion_" + name + "\" index=\"" + position + "\"/>";
	}
}
