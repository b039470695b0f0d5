/*
 * Adapter that shows a list of strings with one styled TextView per row. The list is held by
 * reference and is not copied, so edits by the caller show after a notifyDataSetChanged.
 */
package com.example.cxvolunteer.view;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 字符串列表适配器，每行一个TextView
 */
public class MyListAdapter extends BaseAdapter {

	/**
	 * 列表项点击回调
	 */
	public interface onItemClickListener {
		void click(int position, View view);
	}

	private Context context;
	private List<String> items;

	public MyListAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty, so getItem and getView are only reached when the list
		// exists.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		// A recycled row is reused only when it is a TextView, so styling is set once at creation
		// and only the text is rebound.
		if (convertView instanceof TextView) {
			text = (TextView) convertView;
		} else {
			text = new TextView(context);
			int pad = dp(10);
			// Example: at density 2 pad is 20 px, so the left padding is 30 px and the other sides
			// 20 px.
			text.setPadding(pad + pad / 2, pad, pad, pad);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			text.setTextColor(Color.DKGRAY);
		}
		text.setText(items.get(position));
		return text;
	}

	private int dp(int value) {
		// Converts dp to pixels and truncates toward zero.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
