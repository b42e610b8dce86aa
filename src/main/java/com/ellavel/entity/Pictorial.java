package com.ellavel.entity;

import java.util.ArrayList;
import java.util.List;

/** One list row holding several pictures. */
public class Pictorial {
	public List<Listitem> piclist = new ArrayList<Listitem>();
}
