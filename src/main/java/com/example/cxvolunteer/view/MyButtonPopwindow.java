/*
 * Popup window whose content is a layout inflated from the given id. It sizes itself to wrap that
 * content and is focusable and closed by touches outside. getPopWindowView exposes the inflated
 * view.
 */
package com.example.cxvolunteer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 按钮菜单弹窗，内容为传入的布局
 */
public class MyButtonPopwindow extends PopupWindow {

	private View popView;

	public MyButtonPopwindow(Context context, int layoutId, MyPopWindowListener listener) {
		super(context);
		// Inflated without a parent, so the root's XML layout params are dropped and the
		// WRAP_CONTENT sizes below apply.
		popView = LayoutInflater.from(context).inflate(layoutId, null);
		setContentView(popView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus and outside touch work together with the background set next to dismiss on an
		// outside tap.
		setFocusable(true);
		setOutsideTouchable(true);
		// 透明背景，点击外部关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public View getPopWindowView() {
		return popView;
	}
}
