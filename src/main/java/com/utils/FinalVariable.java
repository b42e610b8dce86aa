/*
 * Holds a single mutable static that any part of the app can read or set.
 */
package com.utils;

public class FinalVariable {
	/** The product id sent to the server as pid. */
	public static String pid = "1";
}
