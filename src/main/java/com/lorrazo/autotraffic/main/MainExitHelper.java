/*
 * Entry helper bound to the main index activity that closes it, optionally stopping a background
 * bus service first. attach must run before exitApp, because exitApp uses the activity cast there.
 */
package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.content.Intent;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.arrive_alert.BusArriveAlertManager;
import com.lorrazo.bus.arrive_alert.BusArriveAlertService;
import com.lorrazo.bus.busbell.BusBellService;
import com.lorrazo.common.helpers.EntryHelper;

public final class MainExitHelper extends EntryHelper {
	public MainIndexActivity activity;

	public MainExitHelper() {
	}

	@Override
	public final void attach(Activity activity) {
		super.attach(activity);
		this.activity = (MainIndexActivity) activity;
	}

	protected final void exitApp(boolean flag) {
		if (flag) {
			// Config value "1" picks the bus bell service; any other value, including the default
			// "2", stops the arrive-alert service and clears its cache instead.
			if ("1".equals(UserApp.getApp().getConfigValue("APP_SETTINGS.ENABLE_BUS_BELL", "2"))) {
				Intent intent = new Intent(this.activity, BusBellService.class);
				this.activity.stopService(intent);
			} else {
				Intent intent = new Intent(this.activity, BusArriveAlertService.class);
				this.activity.stopService(intent);
				BusArriveAlertManager.invalidateCache();
			}
		}
		this.activity.finish();
	}
}
