package com.example.cxvolunteer.weel;

/**
 * Supplies the items shown by a wheel view.
 */
public interface WheelAdapter {
    public int getItemsCount();

    /**
     * @param index the item index
     */
    public String getItem(int index);

    /**
     * Implementations decide how this length is measured; nothing here fixes its unit.
     */
    public int getMaximumLength();

}
