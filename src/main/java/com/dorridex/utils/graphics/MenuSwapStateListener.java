/*
 * Callbacks telling that a menu's in or out animation has ended.
 */
package com.dorridex.utils.graphics;

public interface MenuSwapStateListener {

	public void menuInFinished();

	public void menuOutFinished();
}
