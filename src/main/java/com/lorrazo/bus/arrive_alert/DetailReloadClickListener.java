/*
 * Handles a click by calling update on the bound detail activity, the same action as the update
 * listener.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

final class DetailReloadClickListener
	implements android.view.View.OnClickListener
{

	final ArriveAlertDetailActivity activity;

	DetailReloadClickListener(ArriveAlertDetailActivity activity1)
	{
		activity = activity1;
	}

	public final void onClick(View view)
	{
		activity.update();
	}
}
