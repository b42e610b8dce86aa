package com.ellavel.entity;

import java.util.ArrayList;
import java.util.List;

/** One page of results: the rows, the optional head (headtype 0 one item, 2 a list, -1 none). */
@SuppressWarnings("rawtypes")
public class Data {
	public List list = new ArrayList();
	public Object obj;
	public int headtype = -1;
	/** Carries the total comment count in the comment list. */
	public String date = "";
	public int loadmorestate;
}
