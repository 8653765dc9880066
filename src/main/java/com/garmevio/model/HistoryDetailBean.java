/*
 * Groups one date's sport data items for a list whose first row is a header. Position 0 returns
 * this bean itself, positions 1..n return the list items, and getItemCount includes the header.
 * Beans order themselves by their date strings.
 */
package com.garmevio.model;

import com.galnebex.ble.entity.SportDataItem;

import java.io.Serializable;
import java.util.List;

public class HistoryDetailBean implements Serializable,Comparable<HistoryDetailBean>{

	private static final long serialVersionUID = -5920592883972484678L;
	private String date;

	private List<SportDataItem> listData;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<SportDataItem> getListData() {
		return listData;
	}

	public void setListData(List<SportDataItem> listData) {
		this.listData = listData;
	}

	/**
	 * Position p maps to listData index p-1. With 3 items, positions 0 to 3 are valid, and
	 * position 4 throws from List.get.
	 */
	public Object getItem(int pPosition) {
		if (pPosition != 0) { // 加一项表头
			return listData.get(pPosition - 1);
		}
		return this;
	}

	public int getItemCount() {
		return listData.size() + 1;
	}

	/**
	 * Compares date strings lexicographically, so the order matches time order only when all dates
	 * share one fixed-width format. A null date throws NullPointerException.
	 */
	public int compareTo(HistoryDetailBean another) {
		return date.compareTo(another.date);
	}

}
