/*
 * Expands a string into every spelling that takes one option at each position. A Chinese character
 * offers one pinyin initial per reading, and a letter, digit or '*' offers only itself.
 * joinLowercase renders such a set as one comma-separated lowercase string.
 */
package com.belrefen.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/*
 * 生成字符串中各字符拼音首字母的所有组合
 */
public class PinyinMatcher {

	public String joinLowercase(Set<String> tokens){
		StringBuilder builder = new StringBuilder();
		int index = 0;
		for(String str : tokens)
		{
			// The comma goes after every token except the last, in set iteration order.
			if(index == tokens.size()-1)
				builder.append(str);
			else
				builder.append(str + ",");
			 index++;
		}
		return builder.toString().toLowerCase();
	}
	/**
	 * 找出字符串中各个位置所有的拼音首字母字符，然后将所有可能组合返回一个字符串数组
	 * 支持汉字、字母、0-9数字和*通配符
	 * @param input
	 * @return
	 */
	public Set<String> expandPinyin(String input) {
		char[] c = input.toCharArray();
		String[][] pinyinMulity = new String[input.length()][];
		for (int i = 0; i < c.length; i++) {
			String str = String.valueOf(c[i]);
			// Chinese characters get one option per dictionary reading: its first letter.
			if (str.matches("[\\u4E00-\\u9FA5]+")) {
				String[] pinyinList = PinyinDictionary.getPinyin(c[i]);
				pinyinMulity[i] = new String[pinyinList.length];
				for (int j = 0; j < pinyinList.length; j++) {
					pinyinMulity[i][j] = pinyinList[j].substring(0, 1);
				}
			} else if (c[i] >= 65 && c[i] <= 90 || c[i] >= 97 && c[i] <= 122
					|| c[i] >= 48 && c[i] <= 57 || c[i] == 42) {
				pinyinMulity[i] = new String[1];
				pinyinMulity[i][0] = String.valueOf(c[i]);
			} else {
				pinyinMulity[i] = new String[1];
				// Any other character contributes the literal null!, so it still takes a position
				// in each combination.
				pinyinMulity[i][0] = "null!";
			}
		}
		return toSet(combinations(pinyinMulity));
	}

	/**
	 * 所有可能的组合
	 * @param src
	 * @return
	 */
	private String[] combinations(String[][] src) {
		// The count is the product of the option counts, so an empty input gives 1, the empty
		// string.
		int intTotal = 1;
		for (int i = 0; i < src.length; i++) {
			int pinyinCount = src[i].length;
			intTotal *= pinyinCount;
		}
		String[] strPinyins = new String[intTotal];
		for (int i = 0; i < intTotal; i++) {
			String pinyin = "";
			int intStep = 1;
			for (int j = 0; j < src.length; j++) {
				intStep *= src[j].length;
				// Mixed-radix indexing: with options [a,b] and [c,d,e] the total is 6, and i=4
				// picks b (4/3%2=1) then d (4/1%3=1), giving bd.
				pinyin += src[j][i / (intTotal / intStep) % src[j].length];
			}
			strPinyins[i] = pinyin;
		}
		return strPinyins;
	}
	/**
	 * 将数组转换为set集合，去除掉结果中重复的字符串
	 * @param array
	 * @return
	 */
	public static <T> Set<T> toSet(T[] array) {
		return new HashSet<T>(Arrays.asList(array));
	}



	public static void main(String[] args) {
		PinyinMatcher matcher = new PinyinMatcher();
		String strPinyin = "\u0169\u04b5\ufffd\ufffd\ufffd\ufffd1234567890abcdefghijklmnopqrstuvwxyz*";
		
		Set<String> expandPinyin = matcher.expandPinyin(strPinyin);
		System.out.println(matcher.joinLowercase(expandPinyin));
	}

}
