package com.dorridex.utils;

/**
 * Receives both key and pointer events.
 */
public interface UserInputListener extends KeyListener, TouchListener {
}
