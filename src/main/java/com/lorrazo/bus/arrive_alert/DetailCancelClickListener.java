/*
 * Finishes the bound detail activity on click and calls nothing else on it first.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

/**
 * Click handler that closes the detail activity.
 */
final class DetailCancelClickListener
	implements android.view.View.OnClickListener
{

	final ArriveAlertDetailActivity activity;

	DetailCancelClickListener(ArriveAlertDetailActivity activity1)
	{
		activity = activity1;
	}

	public final void onClick(View view)
	{
		activity.finish();
	}
}
