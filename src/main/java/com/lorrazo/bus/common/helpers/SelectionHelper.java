package com.lorrazo.bus.common.helpers;

import android.app.Activity;
import android.app.AlertDialog;

/** Asks for a days choice, then a times choice; onSelected gets (day, time, "day time"). */
public class SelectionHelper {
	protected final Activity activity;

	public SelectionHelper(Activity activity) {
		this.activity = activity;
	}

	public void select(final String[] days, final String[] times) {
		new AlertDialog.Builder(activity).setTitle("提醒日期").setItems(days,
				(d, i) -> new AlertDialog.Builder(activity).setTitle("提醒时段")
						.setItems(times, (d2, j) -> onSelected(days[i], times[j], days[i] + " " + times[j])).show())
				.show();
	}

	/** Called with the selection; subclasses override it. */
	public void onSelected(String s, String s1, String s2) {
	}
}
