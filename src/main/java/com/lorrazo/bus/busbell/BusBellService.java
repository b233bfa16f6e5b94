package com.lorrazo.bus.busbell;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the bells that app://busbell/?action=add gives it (station name, x, y), follows the device
 * location and notifies when the device comes near a bell's station.
 */
public class BusBellService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// TODO job: keep bell_station_name / bell_station_x / bell_station_y, request location
		// updates through LocationManager and notify near the station
		return START_STICKY;
	}
}
