/*
 * Custom picker that draws the adapter's items in rows around a centred current item and changes
 * it by vertical drag. onMeasure sizes it for five rows and an estimate of the widest text plus
 * the label. onDraw paints the current item bold with the label beside it and its neighbours in
 * grey, shifted by dragOffset. onTouchEvent turns whole rows of finger travel into item changes,
 * keeps the remainder as dragOffset, and on release snaps one item further if the remainder
 * exceeds half a row. In cyclic mode indexes wrap; otherwise they stop at the ends.
 */
package com.example.cxvolunteer.weel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 简单的滚轮选择控件，上下拖动切换当前项
 */
public class WheelView extends View {

	// 默认显示行数
	private static final int VISIBLE_ROWS = 5;

	private WheelAdapter adapter;
	private String label = "";
	private boolean cyclic = false;
	/**
	 * setCurrentItem keeps this within 0..count-1 whenever the adapter has items.
	 */
	private int currentItem = 0;

	private Paint itemPaint;   // 其他项，灰色
	private Paint valuePaint;  // 当前项，深色较大
	private Paint linePaint;   // 当前项上下的分隔线
	/**
	 * Row height in pixels, shared by measuring, drawing and drag steps.
	 */
	private int itemHeight;
	private int labelGap;

	private float lastY;
	private float dragOffset = 0; // 不足一行的拖动距离，让滚动平滑

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextSize(sp(context, 15));
		itemPaint.setTextAlign(Paint.Align.CENTER);

		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(0xFF222222);
		valuePaint.setTextSize(sp(context, 18));
		valuePaint.setFakeBoldText(true);

		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1, sp(context, 1)));

		// Example: 18 sp at density 2 is 36 px of text, so each row is 72 px.
		itemHeight = (int) (valuePaint.getTextSize() * 2);
		labelGap = (int) sp(context, 2);
	}

	private static float sp(Context context, float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
				context.getResources().getDisplayMetrics());
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Clamps or wraps the kept index against the new adapter's count.
		setCurrentItem(currentItem);
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		// Label width is part of the measured width, so a layout pass is needed.
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setCurrentItem(int index) {
		int count = getCount();
		// With no items the index is ignored and currentItem is kept.
		if (count <= 0) {
			return;
		}
		if (cyclic) {
			// Wraps both ways: with count 10, -1 becomes 9 and 23 becomes 3.
			index = ((index % count) + count) % count;
		} else if (index < 0) {
			index = 0;
		} else if (index >= count) {
			index = count - 1;
		}
		currentItem = index;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	// 最宽一项的宽度，按当前项画笔计算
	private float maxItemWidth() {
		if (adapter == null) {
			return 0;
		}
		// Estimates width with that many '0' characters, so wider glyphs in the real text may be
		// slightly wider than this.
		int len = Math.max(1, adapter.getMaximumLength());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append('0');
		}
		return valuePaint.measureText(sb.toString());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is item plus gap plus label, with half a row of extra room; height is exactly five
		// rows plus padding.
		int width = (int) (maxItemWidth() + labelGap + valuePaint.measureText(label))
				+ itemHeight / 2 + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		float centerY = (top + bottom) / 2f;

		// 当前项上下的线
		float half = itemHeight / 2f;
		// The lines frame the centre row and are drawn even when there are no items.
		canvas.drawLine(getPaddingLeft(), centerY - half, getWidth() - getPaddingRight(),
				centerY - half, linePaint);
		canvas.drawLine(getPaddingLeft(), centerY + half, getWidth() - getPaddingRight(),
				centerY + half, linePaint);
		if (count <= 0) {
			return;
		}

		float itemWidth = maxItemWidth();
		float labelWidth = valuePaint.measureText(label);
		float contentLeft = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight()
						- itemWidth - labelGap - labelWidth) / 2f;
		float textX = contentLeft + itemWidth / 2f;

		canvas.save();
		canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom);
		// Example: a 360 px content height gives centerY 180 and rows = 180 / 72 + 1 = 3, so seven
		// rows are tried, covering rows partly shown while dragging.
		int rows = (int) (centerY - top) / itemHeight + 1;
		for (int i = -rows; i <= rows; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// A positive dragOffset moves every row up, following a finger that moves up.
			float y = centerY + i * itemHeight - dragOffset;
			if (i == 0) {
				valuePaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(text, textX, baseline(valuePaint, y), valuePaint);
				if (label.length() > 0) {
					valuePaint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(label, contentLeft + itemWidth + labelGap,
							baseline(valuePaint, y), valuePaint);
				}
			} else {
				canvas.drawText(text, textX, baseline(itemPaint, y), itemPaint);
			}
		}
		canvas.restore();
	}

	// 让文字在y处垂直居中的基线
	private static float baseline(Paint paint, float centerY) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so this shifts the baseline down by half the text height to centre
		// the glyphs on y.
		return centerY - (fm.ascent + fm.descent) / 2f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragOffset = 0;
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			int count = getCount();
			if (count <= 0) {
				return true;
			}
			float y = event.getY();
			// 向上拖为正，切到下一项
			int steps = (int) ((lastY - y) / itemHeight);
			// Division truncates toward zero. Example: with 72 px rows, moving up 150 px gives 2
			// steps; lastY advances 144 px, leaving a dragOffset of 6.
			if (steps != 0) {
				int target = currentItem + steps;
				if (cyclic) {
					currentItem = ((target % count) + count) % count;
					lastY -= steps * itemHeight;
				} else if (target < 0 || target >= count) {
					currentItem = target < 0 ? 0 : count - 1;
					// At an end the start point moves to the finger, dropping the overshoot.
					lastY = y;
				} else {
					currentItem = target;
					lastY -= steps * itemHeight;
				}
			}
			dragOffset = lastY - y;
			// 不循环时两端不再偏移
			if (!cyclic && ((currentItem == 0 && dragOffset < 0)
					|| (currentItem == count - 1 && dragOffset > 0))) {
				// Stops the wheel from sliding past the first or last item.
				dragOffset = 0;
				lastY = y;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 超过半行就停到下一项
			if (Math.abs(dragOffset) > itemHeight / 2f) {
				// Example: with 72 px rows a dragOffset of 40 exceeds 36 and moves one item; a
				// dragOffset of 30 stays put.
				setCurrentItem(currentItem + (dragOffset > 0 ? 1 : -1));
			}
			dragOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
