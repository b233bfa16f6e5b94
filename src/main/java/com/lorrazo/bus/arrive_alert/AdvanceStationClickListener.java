package com.lorrazo.bus.arrive_alert;

import android.view.View;
import android.widget.Toast;

final class AdvanceStationClickListener
	implements android.view.View.OnClickListener
{

	final ArriveAlertDetailActivity activity;

	AdvanceStationClickListener(ArriveAlertDetailActivity activity1)
	{
		activity = activity1;
	}

	public final void onClick(View arg0)
	{
		// With no stations ahead only a toast is shown. Otherwise the alert moves one station
		// earlier and the view shows it.
		if (activity.stationsAhead <= 0) {
			Toast.makeText(activity, "没有站点可以提前", Toast.LENGTH_LONG).show();
			return;
		} else {
			activity.advanceAlert();
			activity.updateAdvanceView();
		} 
	}
}
