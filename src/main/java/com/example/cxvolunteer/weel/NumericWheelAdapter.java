/*
 * Adapter for a wheel of consecutive integers from minValue to maxValue inclusive, each optionally
 * formatted.
 */
package com.example.cxvolunteer.weel;

/**
 * 数字滚轮适配器，显示 minValue 到 maxValue 的整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	// 格式，如 "%02d"，为null时直接显示数字
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Example: 1 to 12 gives 12 items; maxValue below minValue gives zero or a negative count.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Index 0 maps to minValue; with format "%02d" and minValue 1 the first item is "01".
		return text(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// 最长文字的字符数
		return Math.max(text(maxValue).length(), text(minValue).length());
	}

	private String text(int value) {
		// The format must take a single int argument.
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
