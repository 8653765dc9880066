package com.garmevio.model;

/**
 * The backup download reply: status, message (the download URL) and size in bytes.
 */
public class RequestResult4Download extends RequestResult {

	private long size;

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
