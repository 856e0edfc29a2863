/*
 * Stand-in for the MOGA controller SDK's listener, which no registry serves: what a Controller
 * reports to. See Controller.
 */
package com.bda.controller;

public interface ControllerListener {
	void onKeyEvent(KeyEvent event);

	void onMotionEvent(MotionEvent event);

	void onStateEvent(StateEvent event);
}
