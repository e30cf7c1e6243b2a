/*
 * Loads, on first use, a properties table that maps a character's uppercase hex code to a
 * parenthesised, comma-separated list of pinyin readings, and answers lookups from it.
 */
package com.belrefen.util;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * 拼音字典
 *
 */
public class PinyinDictionary {
	
	/**
	 * 单例对象
	 */
	private static PinyinDictionary instance;
	
	/**
	 * 字典
	 */
	private Properties dictionary = null;
	
	/**
	 * 获取汉字拼音
	 * @param c
	 * @return
	 */
	public static String[] getPinyin(char c) {
		return getInstance().lookupPinyin(c);
	}
	
	/**
	 * 获取单例对象
	 * @return
	 */
	public static PinyinDictionary getInstance() {
		// Creates the single instance on the first call, which triggers the dictionary load.
		if (instance==null) {
			instance = new PinyinDictionary();
		}
		return instance;
	}
	
	/**
	 * 构造函数
	 */
	private PinyinDictionary() {
		loadDictionary();
	}
	
	/**
	 * 加载字典属性文件
	 */
	private void loadDictionary() {
		try {
			dictionary = new Properties();
			// Read from the classpath; an IOException is printed, not rethrown, so lookups then
			// use whatever was loaded.
			BufferedInputStream in = openAsset("/assets/unicode_to_hanyu_pinyin.txt");
			try {
				dictionary.load(in);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打开字典文件
	 * @param filename
	 * @return
	 */
	private BufferedInputStream openAsset(String filename) {
		return new BufferedInputStream(PinyinDictionary.class.getResourceAsStream(filename));
	}
	
	/**
	 * 从字典文件查找x的拼音
	 * @param x
	 * @return
	 */
	private String[] lookupPinyin(char x) {
		String entry = lookupRaw(x);
		String[] value = null;
		if (entry!=null) {
			int beginIndex = entry.indexOf(PinyinSymbols.OPEN_PAREN);
			int endIndex = entry.lastIndexOf(PinyinSymbols.CLOSE_PAREN);
			// Keeps the text between the first '(' and the last ')', then splits it on commas, so
			// an entry (a,b) gives {a, b}; a missing entry gives null.
			entry = entry.substring(beginIndex + PinyinSymbols.OPEN_PAREN.length(), endIndex);
			value =  entry.split(PinyinSymbols.COMMA);
		}
		return value;
	}
	
	/**
	 * 查找x的unicode属性
	 * @param x
	 * @return
	 */
	private String lookupRaw(char x) {
		// The key is the char code in uppercase hex, for example 4E2D for U+4E2D.
		String hex = Integer.toHexString(x).toUpperCase();
		return dictionary.getProperty(hex);
	}

	/**
	 * 用于将unicode属性转换为String数组
	 */
	class PinyinSymbols {
		static final String OPEN_PAREN = "(";
		static final String CLOSE_PAREN = ")";
		static final String COMMA = ",";
	}
	
}
