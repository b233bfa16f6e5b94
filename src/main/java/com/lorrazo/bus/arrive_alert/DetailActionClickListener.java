package com.lorrazo.bus.arrive_alert;

import android.view.View;

/**
 * Click handler forwarding to access$2700 of the detail activity.
 */
final class DetailActionClickListener
	implements android.view.View.OnClickListener
{

	final ArriveAlertDetailActivity activity;

	DetailActionClickListener(ArriveAlertDetailActivity activity1)
	{
		activity = activity1;
	}

	public final void onClick(View view)
	{
		ArriveAlertDetailActivity.access$2700(activity);
	}
}
