/*
 * Holds one chat message and its sender fields, and converts it for the rest of the client.
 * LiveSession builds instances from incoming maps or JSON. It then calls getCommandFlags to decide
 * whether to keep each message and whether it opens or closes a frame. toMap renders the message
 * as rtf/text/sprites markup plus a flat string map. formatTime turns the epoch-millisecond
 * fromTime into a clock string.
 */
package com.belrefen.zhibo.model;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;

import com.belrefen.zhibo.bbb.player.face.FaceSprite;

public final class ChatMessage {

	/**
	 * CHAT_TYPE_* are indexes into CHAT_TYPES, while chatType holds the string itself, e.g.
	 * CHAT_TYPES[CHAT_TYPE_QUESTION] is "QUESTION_CHAT".
	 */
	public static final int CHAT_TYPE_PUBLIC = 0;

	public static final int CHAT_TYPE_PRIVATE = 1;

	public static final int CHAT_TYPE_QUESTION = 2;

	public String message;

	public String fromUserId;

	public String chatType;

	public String fromUsername;

	private String fromTime;

	public static final String ROLE_MODERATOR = "MODERATOR";

	public String fromUserRole;

	public List<FaceSprite> faceSprites;

	/**
	 * Every COMMAND_* string begins with this prefix; getCommandFlags uses it to tell commands
	 * from chat text.
	 */
	private final String COMMAND_PREFIX = "./command";

	private SimpleDateFormat timeFormat;

	public static final String COMMAND_ADD_FLOWER = "./command|addFlower";

	public static final String COMMAND_OPEN_FRAME = "./command|openFrame";

	public static final String COMMAND_CLOSE_FRAME = "./command|closeFrame";

	public String toUserId = "public_chat_userid";

	public String toUsername = "public_chat_username";

	public String fromColor = "0x000000";

	public int fromTimezoneOffset = -480;

	public String fromLang = "zh";

	public static final String[] CHAT_TYPES = new String[] { "PUBLIC_CHAT",
			"PRIVATE_CHAT", "QUESTION_CHAT" };

	public ChatMessage(String message, String fromUserId, String chatType,
			String fromUsername, String fromUserRole, String fromTime) {
		super();
		if (timeFormat == null)
			timeFormat = new SimpleDateFormat("HH:mm:ss");
		this.message = message;
		this.fromUserId = fromUserId;
		this.chatType = chatType;
		this.fromUsername = fromUsername;
		this.fromUserRole = fromUserRole;
		this.fromTime = fromTime;
	}

	/**
	 * The sprites section holds each FaceSprite's toString, or an empty <sprites/> tag when
	 * faceSprites is null. The map keys use the spellings that parseMessageMap reads back, such as
	 * fromUserID, in a fixed insertion order.
	 */
	public LinkedHashMap<String, String> toMap() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		String message = "<rtf>\n<text>";
		String sprites = "";
		if (faceSprites != null) {
			message += "\u00B7 ";
			for (int i = 0; i < faceSprites.size(); i++) {
				FaceSprite sprite = faceSprites.get(i);
				// question messages get a four-character prefix, so shift the sprites past it
				if (chatType.equals(CHAT_TYPES[CHAT_TYPE_QUESTION])) {
					// setPosition changes the sprite held in the list, so a second toMap call on
					// the same question message shifts it by another 4.
					sprite.setPosition(4 + sprite.getPosition());
				}
				sprites += sprite.toString();
			}
		}

		// Every type except QUESTION_CHAT, including PRIVATE_CHAT, renders the same plain body;
		// chatType must be non-null because equals is called on it.
		if (chatType.equals(CHAT_TYPES[CHAT_TYPE_PUBLIC]))
			message += this.message + "</text>\n";
		else if (chatType.equals(CHAT_TYPES[CHAT_TYPE_QUESTION]))
			message += "&lt;font color='#0000FF'&gt;\u3010\u63D0\u95EE\u3011&lt;/font&gt;"
					+ this.message + "</text>\n";
		else
			message += this.message + "</text>\n";
		if (faceSprites == null)
			message += "<sprites/>\n</rtf>";
		else
			message += "<sprites>\n" + sprites + "</sprites>\n</rtf>";
		map.put("message", message);
		map.put("chatType", chatType);
		map.put("fromUserID", fromUserId);
		map.put("fromUsername", fromUsername);
		map.put("fromTimezoneOffset", fromTimezoneOffset + "");
		map.put("toUsername", toUsername);
		map.put("fromUserRole", fromUserRole);
		map.put("toUserID", toUserId);
		map.put("fromLang", fromLang);
		map.put("fromTime", fromTime);
		map.put("fromColor", fromColor);
		return map;
	}

	/**
	 * Formats in the JVM's default time zone. A decimal or exponent form such as "1.5E12" fails
	 * Long.parseLong and is retried as a truncated double; null or non-numeric text returns the
	 * empty string.
	 */
	public final String formatTime() {
		String time = "";
		try {
			long l = Long.parseLong(fromTime);
			time = timeFormat.format(l);
		} catch (Exception e) {
			try {
				double d = Double.parseDouble(fromTime);
				time = timeFormat.format((long) d);
			} catch (Exception ex) {
			}
		}
		return time;
	}

	@Override
	public final String toString() {
		return null;
	}

	/**
	 * Returns the text between the first and second underscore, e.g. "a_b_c" gives "b"; a message
	 * without an underscore throws ArrayIndexOutOfBoundsException.
	 */
	public final String getMessageSuffix() {
		return message.split("_")[1];
	}

	/**
	 * results[0] is 1 when the message is kept in the chat list. results[1] is 1 for openFrame, -1
	 * for closeFrame and otherwise 0. Plain text gives {1,0}; an unmatched command gives {0,0},
	 * and callers drop it.
	 */
	public final int[] getCommandFlags() {
		int[] results = new int[2];
		if (!message.startsWith(COMMAND_PREFIX))
			results[0] = 1;
		else {
			// addFlower must match exactly, while the frame commands match anywhere in the text,
			// so "./command|openFrame_x" gives {1,1}.
			if (message.equals(COMMAND_ADD_FLOWER))
				results[0] = 1;
			else if (message.contains(COMMAND_OPEN_FRAME)) {
				results[1] = 1;
				results[0] = 1;
			} else if (message.contains(COMMAND_CLOSE_FRAME)) {
				results[1] = -1;
				results[0] = 1;
			}
		}
		return results;
	}

}
