/*
 * Builds a bottom popup with three pickers for year, month and day. Years run from 1900 to the
 * current year and months from 01 to 12; the day list is computed from the year and month
 * currently shown, so the constructor sets those two before filling the days, and choosing either
 * rebuilds the days. Submit returns the three shown texts joined as yyyy-MM-dd through the base
 * class.
 */
package com.galnebex.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galnebex.R;
import com.galnebex.view.PickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日期选择弹窗: year, month and day pickers; the days follow the year and month chosen.
 * Submit sends yyyy-MM-dd and closes.
 */
public class DatePickerView extends BasePopupWindow {

	private static final int FIRST_YEAR = 1900;

	private PickerView yearView;
	private PickerView monthView;
	private PickerView dayView;

	/**
	 * date: yyyy-MM-dd to start on; empty or unreadable starts on the middle of each list.
	 */
	public DatePickerView(Context context, onSubmitListener onSubmit, String date) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.date_popup, null);
		yearView = (PickerView) view.findViewById(R.id.pv_yearView);
		monthView = (PickerView) view.findViewById(R.id.pv_monthView);
		dayView = (PickerView) view.findViewById(R.id.pv_dateView);

		Calendar now = Calendar.getInstance();
		// Years are unpadded with %d so they match the String.valueOf text passed to setDefault.
		yearView.setData(numbers(FIRST_YEAR, now.get(Calendar.YEAR), "%d"));
		monthView.setData(numbers(1, 12, "%02d"));

		// A null, empty or unparsable date leaves every picker at its own default.
		Calendar start = parse(date);
		if (start != null) {
			yearView.setDefault(String.valueOf(start.get(Calendar.YEAR)));
			monthView.setDefault(String.format(Locale.US, "%02d", start.get(Calendar.MONTH) + 1));
		}
		// Filled only after year and month are set, because getDays reads their shown values.
		dayView.setData(getDays());
		if (start != null) {
			dayView.setDefault(String.format(Locale.US, "%02d", start.get(Calendar.DAY_OF_MONTH)));
		}

		PickerView.onSelectListener refreshDays = new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				updateDays();
			}
		};
		yearView.setOnSelectListener(refreshDays);
		monthView.setOnSelectListener(refreshDays);

		setPickerContent(view, R.id.datePickerViewCancel, R.id.datePickerViewSubmit, onSubmit);
	}

	@Override
	protected String chosen() {
		return yearView.getDefaultText() + "-" + monthView.getDefaultText() + "-" + dayView.getDefaultText();
	}

	/**
	 * Refills the days for the year and month now chosen, keeping the day; a day past the
	 * month's end becomes its last day.
	 */
	private void updateDays() {
		String day = dayView.getDefaultText();
		List<String> days = getDays();
		dayView.setData(days);
		// With 31 chosen in March, switching to 02 of a non-leap year gives days 01 to 28, so 28
		// is shown.
		dayView.setDefault(days.contains(day) ? day : days.get(days.size() - 1));
	}

	private static Calendar parse(String date) {
		if (date == null || date.equals("")) {
			return null;
		}
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
			return c;
		} catch (ParseException e) {
			return null;
		}
	}

	private List<String> getDays() {
		Calendar c = Calendar.getInstance();
		// clear() drops today's day of month; without it, a 31st set to month 02 would roll over
		// into March and report 31 days.
		c.clear();
		c.set(Calendar.YEAR, Integer.parseInt(yearView.getDefaultText()));
		c.set(Calendar.MONTH, Integer.parseInt(monthView.getDefaultText()) - 1);
		// Gives 28 to 31 entries: 2000-02 gives 01 to 29, since 2000 is a leap year.
		return numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d");
	}

	/**
	 * Both ends are included, and Locale.US keeps the digits ASCII on any device locale.
	 */
	private static List<String> numbers(int from, int to, String format) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add(String.format(Locale.US, format, i));
		}
		return list;
	}
}
