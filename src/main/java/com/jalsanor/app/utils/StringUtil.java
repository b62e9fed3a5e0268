/*
 * Turns the literal text "null" into "" and returns any other string unchanged; a null argument
 * throws, since equals is called on it.
 */
package com.jalsanor.app.utils;

public class StringUtil {
	public static String isNull(String str) {
		if (str.equals("null")) {
			return "";
		} else {
			return str;
		}
	}
}
