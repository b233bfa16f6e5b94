/*
 * Handles a click by calling update on the bound detail activity and does nothing else.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

final class DetailUpdateClickListener
	implements android.view.View.OnClickListener
{

	final ArriveAlertDetailActivity activity;

	DetailUpdateClickListener(ArriveAlertDetailActivity activity1)
	{
		activity = activity1;
	}

	public final void onClick(View view)
	{
		activity.update();
	}
}
