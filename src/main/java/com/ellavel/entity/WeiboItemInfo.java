package com.ellavel.entity;

import java.io.Serializable;

/**
 * One weibo status (or one comment on it: name, text, created_at) as the weibo views show it.
 */
public class WeiboItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id = "";
	public String text = "";
	public String created_at = "";
	public String source = "";
	/** user.name */
	public String name = "";
	/** user.profile_image_url */
	public String profile_image_url = "";
	public String reposts_count = "0";
	public String comments_count = "0";
	public String thumbnail_pic = "";
	public String bmiddle_pic = "";
	/** retweeted_status, or null */
	public WeiboItemInfo retweeted;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
