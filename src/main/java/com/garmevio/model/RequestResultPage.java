package com.garmevio.model;

/**
 * A paged reply: status, message and total, the number of pages.
 */
public class RequestResultPage {

	private int status;

	private Integer total;

	private String message;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
