/*
 * A Gallery with only the constructor that layout inflation calls, so it can be declared in XML.
 */
package com.ellavel.hqrw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery of a list's head items, declared in layout listhead.
 */
public class HomeGallery extends Gallery {

	public HomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
