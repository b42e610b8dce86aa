package com.ellavel.entity;

/** A comment row: title is the name, des the text, other the date. */
public class Items {
	public String title;
	public String des;
	public String other;
}
