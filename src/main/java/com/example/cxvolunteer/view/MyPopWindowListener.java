/*
 * Declares two no-argument callbacks, one per item, for implementers to supply.
 */
package com.example.cxvolunteer.view;

public interface MyPopWindowListener {
    public void firstItem();
    public void secondItem();
}
