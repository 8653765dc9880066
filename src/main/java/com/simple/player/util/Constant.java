package com.simple.player.util;

/**
 * 播放器的共享状态，界面和MediaPlayerService都读写这些字段
 */
public class Constant {

	/** 当前歌曲时长(毫秒) */
	public static int duration;
	/** 当前播放位置(毫秒) */
	public static int seekBarCurr;
	/** 播放模式：40 单曲循环，50 全部循环，60 随机 */
	public static int playModler = 50;
	/** 播放状态：10 停止，20 播放 */
	public static int currentState = 10;
	/** 当前歌曲在列表中的位置 */
	public static int currentIndex;
	public static String title;
	public static String artist;
	/** 时长 mm:ss */
	public static String total;
	/** 文件路径 */
	public static String _data;
	/** 当前播放的列表 */
	public static String currentArr;
}
