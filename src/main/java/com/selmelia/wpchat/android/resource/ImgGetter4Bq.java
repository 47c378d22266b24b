/*
 * Resolves an expression code such as "07" to its drawable through the given map and returns it at
 * a fixed width and height.
 */
package com.selmelia.wpchat.android.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.util.Map;

/**
 * 表情加载器
 * 
 */
public class ImgGetter4Bq implements Html.ImageGetter {
	private final Context context;
	/** 表情编号对应图片 */
	private final Map<String, Integer> bqImageMap;
	private final int width;
	private final int height;

	public ImgGetter4Bq(Context context, Map<String, Integer> bqImageMap,
			int width, int height) {
		this.context = context;
		this.bqImageMap = bqImageMap;
		this.width = width;
		this.height = height;
	}

	@Override
	public Drawable getDrawable(String source) {
		// A source missing from bqImageMap yields null, which throws NullPointerException when
		// unboxed to int.
		int drawable = bqImageMap.get(source);
		Drawable d = context.getResources().getDrawable(drawable);
		// Drawable bounds start at zero, so this sets the inline size.
		d.setBounds(0, 0, width, height);
		return d;
	}
}
