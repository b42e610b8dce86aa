package com.ellavel.entity;

import android.graphics.drawable.Drawable;

public class DataTransport {
	public Drawable bit;
}
