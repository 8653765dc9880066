package com.garmevio.model;

/**
 * The common part of every server reply: status (1 success, other codes as RequestErrorCode) and
 * message.
 */
public class RequestResult {

	private int status;

	private String message;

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
}
