/*
 * Receives a key's press, release and repeat, each with the raw key code beside the navigation key
 * meant, so a handler can test either.
 */
package com.dorridex.utils;

/**
 * Receives key events. gameAction is the Android key code of the navigation key meant, such as
 * KeyEvent.KEYCODE_DPAD_CENTER.
 */
public interface KeyListener {

	public void keyPressed(int keyCode, int gameAction);

	public void keyReleased(int keyCode, int gameAction);

	public void keyRepeated(int keyCode, int gameAction);
}
