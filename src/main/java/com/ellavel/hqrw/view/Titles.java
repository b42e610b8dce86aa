/*
 * A LinearLayout subclass with the constructors for creation in code and from layout XML, adding
 * no behaviour of its own.
 */
package com.ellavel.hqrw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The title bar of the article screen, which a double tap slides in and out. */
public class Titles extends LinearLayout {

	public Titles(Context context) {
		super(context);
	}

	public Titles(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
