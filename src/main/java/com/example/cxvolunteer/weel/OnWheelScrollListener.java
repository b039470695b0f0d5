package com.example.cxvolunteer.weel;

/**
 * @description OnWheelScrollListener
 */
public interface OnWheelScrollListener {
	
	/**
	 * Callback for scroll startup
	 * @param wheel the wheel view whose state has changed
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback for scroll stop
	 * @param wheel the wheel view whose state has changed
	 */
	void onScrollingFinished(WheelView wheel);

}
