package com.ellavel.dao;

/** The content server's addresses; main has no trailing slash (icons are server paths starting with "/"). */
public class Urls {
	public static String main = "http://hq2.cms.example";
	public static String app_api = main + "/api_v2.php";
	public static String draw_list = main + "/api_v2.php?action=drawlist";
	public static String draw_content_url = main + "/api_v2.php?action=drawcontent";
}
