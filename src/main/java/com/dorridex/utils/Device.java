/*
 * Lets other code end the application and read a name for the device through one interface.
 */
package com.dorridex.utils;

/**
 * The device the application runs on.
 */
public interface Device {

	public void exit();

	public String getName();
}
