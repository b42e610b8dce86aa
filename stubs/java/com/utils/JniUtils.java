// Stand-in for the native library that holds the app's request key (not here).
// It returns an empty key; the server stand-in asks for none.
package com.utils;

public class JniUtils {
	public static String getkey() {
		return "";
	}
}
