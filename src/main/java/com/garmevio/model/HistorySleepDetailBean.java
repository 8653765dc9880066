/*
 * Groups one date's sport data items for a sleep list whose first row is a header. Position 0
 * returns this bean and positions 1..n return list items, so getItemCount is one more than the
 * list size. Beans order themselves by their date strings.
 */
package com.garmevio.model;

import com.galnebex.ble.entity.SportDataItem;

import java.io.Serializable;
import java.util.List;

public class HistorySleepDetailBean implements Serializable,Comparable<HistorySleepDetailBean>{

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
	 * Position p maps to listData index p-1. With 2 items, positions 0 to 2 are valid, and a null
	 * listData throws on any nonzero position.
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
	 * Lexicographic string comparison matches time order only when every date uses one fixed-width
	 * format. A null date on either side throws NullPointerException.
	 */
	public int compareTo(HistorySleepDetailBean another) {
		return date.compareTo(another.date);
	}

}
