/*
 * Holds one answer option: its text, an array of items, an index and a letter position that
 * getLetter turns into a letter.
 */
package com.belrefen.tiku.model;

public class AnswerOption {

	public AnswerOption() {

	}

	/**
	 * Package-private, so only this package builds options this way; index and letterIndex stay 0
	 * until set.
	 */
	AnswerOption(String text, String[] items) {
		this.text = text;
		this.items = items;
	}

	private static final String OPTION_LETTERS = "ABCDEFGHIJKLMN";

	private int index;
	private String text;
	private String[] items;

	private int letterIndex;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String[] getItems() {
		return items;
	}

	public void setItems(String[] items) {
		this.items = items;
	}

	public int getLetterIndex() {
		return letterIndex;
	}

	public void setLetterIndex(int letterIndex) {
		this.letterIndex = letterIndex;
	}

	/**
	 * letterIndex must be 0 to 13, or charAt throws; 2 gives "C".
	 */
	public String getLetter() {
		return "" + OPTION_LETTERS.charAt(letterIndex);
	}

}
