package com.garmevio.common;

/**
 * Where a sport record came from.
 */
public class RecordType {

	/** Recorded by the band (BleService writes 1). */
	public static final int BLE = 1;
}
