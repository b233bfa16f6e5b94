/*
 * Android service that keeps bells, each a station name with a longitude and latitude, and raises
 * a notification when a GPS fix comes within NEAR_DIST metres of one. Each start intent with
 * action "add" puts a bell into bells, and the first start also registers for GPS updates on the
 * main looper. onLocationChanged measures every bell against the fix, notifies and drops the near
 * ones, and stops the service once bells is empty. onDestroy then removes the updates.
 */
package com.lorrazo.bus.busbell;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import com.lorrazo.ba.ct.UserApp;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the bells that app://busbell/?action=add gives it (station name, x, y), follows the device
 * location and notifies when the device comes near a bell's station.
 */
public class BusBellService extends Service implements LocationListener {
	static final String CHANNEL_ID = "busbell";
	/** A bell rings within this distance of its station, in metres. */
	static final float NEAR_DIST = 300;

	/** Station name to {x (longitude), y (latitude)}. */
	final Map<String, double[]> bells = new LinkedHashMap<String, double[]>();
	/**
	 * This is set on the first start only. Later starts just add bells and don't request updates
	 * again, even after the request threw.
	 */
	private LocationManager locationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A name already in bells gets the new coordinates but keeps its place in the
		// LinkedHashMap order.
		if (intent != null && "add".equals(intent.getStringExtra("action")))
			bells.put(intent.getStringExtra("bell_station_name"), new double[] {
					Double.parseDouble(intent.getStringExtra("bell_station_x")),
					Double.parseDouble(intent.getStringExtra("bell_station_y")) });
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			try {
				// Updates come at most every 5000 ms and after 10 m of movement. Because they
				// arrive on the main looper, onLocationChanged runs on the same thread as
				// onStartCommand and bells is never touched from two threads.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this,
						Looper.getMainLooper());
			} catch (SecurityException e) {
				UserApp.showToast("没有定位权限");
			}
		}
		// With START_STICKY a service killed by the system is restarted with a null intent, which
		// the null check above skips.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (locationManager != null)
			locationManager.removeUpdates(this);
		super.onDestroy();
	}

	/** Rings each bell whose station is near, once, and stops when no bell is left. */
	@Override
	public void onLocationChanged(Location location) {
		float[] dist = new float[1];
		for (Iterator<Map.Entry<String, double[]>> it = bells.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, double[]> bell = it.next();
			// distanceBetween takes latitude first, so the stored {x, y} pair is read as index 1,
			// then index 0. The result in metres lands in dist[0].
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), bell.getValue()[1],
					bell.getValue()[0], dist);
			if (dist[0] <= NEAR_DIST) {
				notifyStation(bell.getKey());
				// Removing through the iterator lets the loop drop entries while walking the map,
				// so each bell rings only once.
				it.remove();
			}
		}
		if (bells.isEmpty())
			stopSelf();
	}

	@SuppressWarnings("deprecation")
	private void notifyStation(String station) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "到站提醒",
					NotificationManager.IMPORTANCE_HIGH));
			b = new Notification.Builder(this, CHANNEL_ID);
		} else
			b = new Notification.Builder(this).setDefaults(Notification.DEFAULT_ALL);
		// The station name's hashCode is the notification id, so a later ring for the same name
		// replaces the earlier notification.
		nm.notify(station.hashCode(), b.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("到站提醒")
				.setContentText("即将到达" + station + "，请准备下车").setAutoCancel(true).build());
	}
}
