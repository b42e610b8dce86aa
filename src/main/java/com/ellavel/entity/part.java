package com.ellavel.entity;

/** A section of the app, one row of part_list. part_type "1" means subscribed. */
public class part {
	public String part_sa;
	public String part_name;
	public String part_type;
	public Integer part_index;
	public String part_choise;
}
