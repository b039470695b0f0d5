/*
 * Drop-down popup that shows a string list in a white ListView of the given width. A row tap calls
 * the optional listener with the position and row view, then always closes the popup. The listener
 * may be set or replaced at any time, even after showing.
 */
package com.example.cxvolunteer.view;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 下拉选择弹窗，显示一个字符串列表
 */
public class MyPopupWindow extends PopupWindow {

	private MyListAdapter.onItemClickListener listener;

	/**
	 * width is in pixels or a LayoutParams constant; the height wraps the rows.
	 */
	public MyPopupWindow(Context context, int width, List<String> items) {
		super(context);
		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new MyListAdapter(context, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击时才读取监听器，调用方在显示后才设置
				if (listener != null) {
					listener.click(position, view);
				}
				// Dismisses even when no listener is set.
				dismiss();
			}
		});
		setContentView(listView);
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Focusable plus outside-touchable lets taps outside close the popup, provided a
		// background is set.
		setOutsideTouchable(true);
		// 需要背景，点击外部才会关闭
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setOnItemClickListener(MyListAdapter.onItemClickListener l) {
		this.listener = l;
	}
}
