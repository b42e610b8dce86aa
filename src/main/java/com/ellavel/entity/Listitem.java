package com.ellavel.entity;

import java.io.Serializable;

/** One article or picture set. Public fields are stored column by column (listitemfa). */
public class Listitem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String nid = "";
	public String title = "";
	public String des = "";
	public String icon = "";
	public String n_mark = "";
	public String isad = "";
	public String ishead = "";
	public String u_date = "";
	public String author = "";
	public String list_type = "";
	public String other = "";
	public String other3 = "";
	public String sa = "";
	public String show_type = "";

	/** The item's key in readitem/listitemfa: section tag and server id. */
	public void getMark() {
		n_mark = sa + "_" + nid;
	}

	/** Any two ad placeholders are equal; other items are equal when their n_mark is. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Listitem)) {
			return false;
		}
		Listitem l = (Listitem) o;
		if ("true".equals(isad) || "true".equals(l.isad)) {
			return "true".equals(isad) && "true".equals(l.isad);
		}
		return n_mark != null && n_mark.equals(l.n_mark);
	}

	@Override
	public int hashCode() {
		if ("true".equals(isad)) {
			return 1;
		}
		return n_mark == null ? 0 : n_mark.hashCode();
	}
}
