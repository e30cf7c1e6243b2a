package com.belrefen.index.data;

/**
 * 答疑助手: a helper's name, what they answer, and the QQ number the chat opens with.
 */
public class AnswerItem {

	private String name;
	private String intro;
	private String qqNumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getQqNumber() {
		return qqNumber;
	}

	public void setQqNumber(String qqNumber) {
		this.qqNumber = qqNumber;
	}
}
