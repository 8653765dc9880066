package com.garmevio.common;

/**
 * State of the workout on the sport page.
 */
public enum SportStatus {
	start, pause, complete
}
