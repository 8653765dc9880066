/*
 * Formats milliseconds as mm:ss: 185000 gives 03:05, 3725000 gives 62:05.
 */
package com.simple.player.util;

public class Util {

	/**
	 * 毫秒转换为 mm:ss
	 */
	public static String toTime(int time) {
		int seconds = time / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
