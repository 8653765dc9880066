package com.garmevio.model;

/**
 * The backup download reply: status, message (the download URL) and size in bytes.
 */
public class RequestResult4Download {

	private int status;

	private String message;

	private long size;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
