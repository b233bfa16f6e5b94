package com.lorrazo.bus.arrive_alert;

import android.view.View;

/**
 * Click handler that calls update() on the bound activity.
 */
final class DetailRefreshClickListener
	implements android.view.View.OnClickListener
{

	final ArriveAlertDetailActivity activity;

	DetailRefreshClickListener(ArriveAlertDetailActivity activity1)
	{
		activity = activity1;
	}

	public final void onClick(View view)
	{
		activity.update();
	}
}
