/*
 * Callback a Button calls with itself as sender, so one listener can serve many buttons.
 */
package com.dorridex.utils;

import com.dorridex.utils.ui.controls.Button;

/**
 * Told when a button fires.
 */
public interface ActionListener {

	public void activateAction(Button sender);
}
