package com.dorridex.utils;

/**
 * Updated once every frame by the Drawer.
 */
public interface Updateable {

	/**
	 * @param delta the time since the previous frame, in seconds
	 */
	public void update(float delta);
}
