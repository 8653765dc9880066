package com.garmevio.model;

/**
 * A paged reply: status, message and total, the number of pages.
 */
public class RequestResultPage extends RequestResult {

	private Integer total;

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}
}
