/*
 * Handles a click in one of two ways. In station mode it creates a data loader only on the first
 * click and then searches for the activity's station. Otherwise it opens the bus line activity and
 * waits for a result under the activity's request code.
 */
package com.lorrazo.bus.arrive_alert;

import android.content.Intent;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.bus.busbell.BellBusLineActivity;

final class AddBellClickListener
	implements android.view.View.OnClickListener
{

	final ArriveAlertDetailActivity activity;

	AddBellClickListener(ArriveAlertDetailActivity activity1)
	{
		activity = activity1;
	}

	public final void onClick(View view)
	{
		if (activity.stationMode) {
			// The loader is kept on the activity, so later clicks reuse it and init runs only
			// once.
			if (activity.dataLoader == null) {
				activity.dataLoader = new CvDataLoader();
				activity.dataLoader.init(activity, activity.dataListener);
				activity.dataLoader.showProgress = true;
			} 
			activity.searchHelper.search(activity.dataLoader, activity.stationName, "3", "station");
		}
		else {
			Intent intent = new Intent(activity, BellBusLineActivity.class);
			if (UserApp.getApp().getCityName().equals("东莞"))
				UserApp.getApp().putSetting("APP_SETTINGS.ENABLE_BUS_BELL", (Object) "2");
	        activity.startActivityForResult(intent, activity.requestCode);
		}
	}
}
