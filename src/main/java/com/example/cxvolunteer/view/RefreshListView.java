/*
 * ListView with a pull-down header and a load-more footer, both hidden by a negative top padding
 * equal to their measured height. onTouchEvent moves through IDLE, PULL, RELEASE and REFRESHING as
 * the finger drags down from the top, revealing the header at half the finger distance and calling
 * onDownPullRefresh on a release past full height. onScrollStateChanged reveals the footer and
 * calls onLoadingMore once the footer row is visible. The caller must call hideHeaderView and
 * hideFooterView when its work ends, since only they clear the refreshing state and the loading
 * flag.
 */
package com.example.cxvolunteer.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 支持下拉刷新和上拉加载更多的ListView
 * 头部是第0项，所以调用方的onItemClick要用position - 1
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	// 下拉状态
	private static final int STATE_IDLE = 0;       // 未下拉
	private static final int STATE_PULL = 1;       // 下拉刷新
	private static final int STATE_RELEASE = 2;    // 松开刷新
	private static final int STATE_REFRESHING = 3; // 正在刷新

	private LinearLayout headerView;
	private TextView headerText;
	private ProgressBar headerProgress;
	/**
	 * Measured natural height of the header; a top padding of minus this value hides it fully.
	 */
	private int headerHeight;

	private LinearLayout footerView;
	private int footerHeight;

	/**
	 * Touch handling alone moves the state up to REFRESHING; only hideHeaderView returns it to
	 * IDLE from there.
	 */
	private int state = STATE_IDLE;
	private boolean isLoadingMore = false;
	/**
	 * -1 means no usable start point, as after an up or cancel.
	 */
	private float downY = -1;
	private int touchSlop;

	private OnRefreshListener mOnRefreshListener;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// 头部
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.HORIZONTAL);
		headerView.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		headerView.addView(headerProgress);
		headerText = makeText(context, "下拉刷新");
		headerView.addView(headerText);
		// Measuring with 0 (UNSPECIFIED) specs yields the natural height before any layout pass.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -headerHeight, 0, 0);
		// Added as non-selectable, the header occupies position 0.
		addHeaderView(headerView, null, false);

		// 尾部
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.HORIZONTAL);
		footerView.setGravity(Gravity.CENTER);
		footerView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		footerView.addView(makeText(context, "正在加载..."));
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerHeight, 0, 0);
		// The footer is always the last position, getCount() - 1.
		addFooterView(footerView, null, false);

		setOnScrollListener(this);
	}

	private TextView makeText(Context context, String text) {
		TextView tv = new TextView(context);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				context.getResources().getDisplayMetrics());
		tv.setPadding(pad / 2, pad, pad / 2, pad);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(Color.GRAY);
		tv.setText(text);
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mOnRefreshListener = l;
	}

	// 列表是否在最顶端
	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		// An empty list, with no child laid out, counts as being at the top.
		return first == null || first.getTop() >= getListPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == STATE_REFRESHING) {
				break;
			}
			float y = ev.getY();
			if (state == STATE_IDLE) {
				// 不在顶端时，起点跟着手指走
				if (downY < 0 || !isAtTop() || y < downY) {
					// Example: scrolling up within the list resets downY each move, so a later
					// downward pull is measured from the turning point.
					downY = y;
					break;
				}
				// Small movements below the touch slop stay ordinary list touches.
				if (y - downY <= touchSlop) {
					break;
				}
				// 开始下拉，取消ListView自身的点击和滚动
				state = STATE_PULL;
				// A copy of the event marked CANCEL ends the list's own press or scroll so that a
				// tapped row does not fire.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			// The header follows at half the finger travel. Example: with headerHeight 60, a 100
			// px drag gives top = 50 - 60 = -10 (still PULL), while a 140 px drag gives 10, which
			// switches to RELEASE.
			int top = (int) ((y - downY) / 2) - headerHeight;
			if (top < -headerHeight) {
				top = -headerHeight;
			}
			headerView.setPadding(0, top, 0, 0);
			if (top > 0) {
				if (state != STATE_RELEASE) {
					state = STATE_RELEASE;
					headerText.setText("松开刷新");
				}
			} else if (state != STATE_PULL) {
				state = STATE_PULL;
				headerText.setText("下拉刷新");
			}
			// Consumed so that the list does not scroll while the header is being pulled.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			// On release past full height the header is pinned fully shown until hideHeaderView; a
			// release short of that hides it again.
			if (state == STATE_RELEASE) {
				state = STATE_REFRESHING;
				headerView.setPadding(0, 0, 0, 0);
				headerText.setText("正在刷新...");
				headerProgress.setVisibility(View.VISIBLE);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onDownPullRefresh();
				}
				return true;
			} else if (state == STATE_PULL) {
				state = STATE_IDLE;
				headerView.setPadding(0, -headerHeight, 0, 0);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// SCROLL_STATE_TOUCH_SCROLL is ignored; loading starts only when the list settles or
		// begins a fling.
		if (scrollState != SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_FLING) {
			return;
		}
		if (isLoadingMore || state == STATE_REFRESHING) {
			return;
		}
		// 没有数据行时不加载
		int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		// getCount includes the header and footer, so an empty list has a count of 2 and dataCount
		// 0, which means no load.
		if (dataCount <= 0) {
			return;
		}
		// The last position is the footer, so it becomes visible only after the last data row.
		if (getLastVisiblePosition() == getCount() - 1) {
			// The flag blocks repeat loads until hideFooterView clears it.
			isLoadingMore = true;
			footerView.setPadding(0, 0, 0, 0);
			if (scrollState == SCROLL_STATE_IDLE) {
				// 把尾部滚进可见区域
				setSelection(getCount() - 1);
			}
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onLoadingMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	/**
	 * 刷新完成，隐藏头部
	 */
	public void hideHeaderView() {
		// Also resets the text and spinner, so the next pull starts from the PULL look.
		headerView.setPadding(0, -headerHeight, 0, 0);
		headerText.setText("下拉刷新");
		headerProgress.setVisibility(View.GONE);
		state = STATE_IDLE;
	}

	/**
	 * 加载完成，隐藏尾部
	 */
	public void hideFooterView() {
		footerView.setPadding(0, -footerHeight, 0, 0);
		isLoadingMore = false;
	}
}
