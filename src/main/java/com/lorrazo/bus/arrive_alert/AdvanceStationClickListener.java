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
		// With no stations ahead only a toast is shown. Otherwise access$2200 then access$2600
		// run, in that order.
		if (activity.stationsAhead <= 0) {
			Toast.makeText(activity, "没有站点可以提前", 1).show();
			return;
		} else {
			ArriveAlertDetailActivity.access$2200(activity);
			ArriveAlertDetailActivity.access$2600(activity);
		} 
	}
}
