/*
 * Matches e-mail addresses: "a.b+c@x-y.com" passes, "a@b" fails because it has no dot part, and
 * null fails.
 */
package com.utils;

import java.util.regex.Pattern;

public class RegularUtils {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** True when s is an e-mail address. */
	public static boolean getEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}
}
