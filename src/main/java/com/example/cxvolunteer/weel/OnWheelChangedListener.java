package com.example.cxvolunteer.weel;

/**
 * @description OnWheelChangedListener
 */
public interface OnWheelChangedListener {

	/**
	 * CallbackMethod
	 */
	
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
