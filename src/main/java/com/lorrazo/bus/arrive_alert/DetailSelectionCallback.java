package com.lorrazo.bus.arrive_alert;

import android.app.Activity;

import com.lorrazo.bus.common.helpers.SelectionHelper;

/**
 * onSelected passes its three strings unchanged to setAlarmTime of the bound activity.
 */
final class DetailSelectionCallback extends SelectionHelper
{

	final ArriveAlertDetailActivity activity;

	DetailSelectionCallback(ArriveAlertDetailActivity activity1, Activity activity2)
	{
		super(activity2);
		activity = activity1;
	}

	@Override
	public final void onSelected(String day, String time, String label)
	{
		activity.setAlarmTime(day, time, label);
	}
}
