/*
 * Adds a plain View, as tall as the platform status bar, at the top of the window's decor view so
 * its background colours the status bar area. The view starts GONE; callers enable it and then
 * give it a background resource.
 */
package com.example.cxvolunteer.data;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 在窗口顶部放一块与状态栏等高的视图，用作状态栏的底色
 */
public class SystemBarTintManager {

	private View statusBarTintView;

	public SystemBarTintManager(Activity activity) {
		int height = 0;
		// When the platform dimension is not found, height stays 0 and the view takes no space.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			height = activity.getResources().getDimensionPixelSize(resId);
		}
		statusBarTintView = new View(activity);
		statusBarTintView.setVisibility(View.GONE);
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		// Gravity.TOP pins the view to the top of the decor FrameLayout, over the content.
		decorView.addView(statusBarTintView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		statusBarTintView.setBackgroundResource(res);
	}
}
