/*
 * Dialog built with a given theme and layout, then resized by writing the width and height into
 * its window attributes after the content is set.
 */
package com.example.cxvolunteer.util;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * 指定大小、布局和样式的对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		params.height = height;
		getWindow().setAttributes(params);
	}
}
