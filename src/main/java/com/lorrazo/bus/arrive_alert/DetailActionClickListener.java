package com.lorrazo.bus.arrive_alert;

import android.view.View;

/**
 * Click handler that saves the bell of the detail activity.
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
		activity.saveBell();
	}
}
