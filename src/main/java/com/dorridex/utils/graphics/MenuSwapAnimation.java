/*
 * Animates a menu's buttons in or out and calls the matching finished method on the listener it is
 * given.
 */
package com.dorridex.utils.graphics;

import com.dorridex.utils.ui.controls.Button;

/**
 * Brings a menu's buttons in or takes them out, and tells the listener when done.
 */
public interface MenuSwapAnimation {

	public void menuIn(Button[] items, MenuSwapStateListener listener);

	public void menuOut(Button[] items, MenuSwapStateListener listener);
}
