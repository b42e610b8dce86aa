package com.ellavel.dao;

public class JsonDao {
	/** GET url and return the body. */
	public static String getInfo(String url) throws Exception {
		return MySSLSocketFactory.getinfo_Get(url);
	}
}
