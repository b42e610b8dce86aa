package com.ellavel.exceptions;

/** The server answered code 0; the message is the server's msg. Not a JSONException on purpose. */
public class DataException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataException(String msg) {
		super(msg);
	}
}
