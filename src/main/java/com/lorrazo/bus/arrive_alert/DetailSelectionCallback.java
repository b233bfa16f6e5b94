package com.lorrazo.bus.arrive_alert;

import android.app.Activity;

import com.lorrazo.bus.common.helpers.SelectionHelper;

/**
 * onSelected passes its three strings unchanged to access$2500 of the bound activity.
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
	public final void onSelected(String s, String s1, String s2)
	{
		ArriveAlertDetailActivity.access$2500(activity, s, s1, s2);
	}
}
