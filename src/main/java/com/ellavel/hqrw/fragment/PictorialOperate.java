/*
 * Groups a flat list into rows of at most size items, each row a Pictorial whose piclist holds
 * them, and flattens rows back, so unboxing(packing(list, n)) gives the items in their first
 * order.
 */
package com.ellavel.hqrw.fragment;

import com.ellavel.entity.Listitem;
import com.ellavel.entity.Pictorial;

import java.util.ArrayList;
import java.util.List;

/**
 * Packs a flat list of items into rows of several pictures, and back.
 */
public class PictorialOperate {

	/** Consecutive rows of `size` items each; the last row may be shorter. */
	public static List<Pictorial> packing(List flatItems, int size) {
		ArrayList<Pictorial> rows = new ArrayList<Pictorial>();
		// Steps by size, so each pass starts a new row; e.g. 7 items with size 3 give rows of 3, 3
		// and 1, and an empty list gives no rows.
		for (int i = 0; i < flatItems.size(); i += size) {
			Pictorial p = new Pictorial();
			for (int j = i; j < i + size && j < flatItems.size(); j++) {
				p.piclist.add((Listitem) flatItems.get(j));
			}
			rows.add(p);
		}
		return rows;
	}

	/** The items of the rows, in order. */
	public static List<Listitem> unboxing(List<Pictorial> rows) {
		ArrayList<Listitem> items = new ArrayList<Listitem>();
		for (Pictorial p : rows) {
			items.addAll(p.piclist);
		}
		return items;
	}
}
