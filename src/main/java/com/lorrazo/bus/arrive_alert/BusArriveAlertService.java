package com.lorrazo.bus.arrive_alert;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorrazo.ba.ct.DataUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CvDataLoader;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Watches the enabled bells in a ServiceWorker thread and broadcasts ACTION_BELL_RESULT with
 * bellIds, busnos (";"-joined) and distances (","-joined) when a bus comes near. It works on its
 * own copy of the bells: the "bells" extra (BusArriveAlertManager.toJsonString()) replaces it.
 */
public class BusArriveAlertService extends Service {
	static final String ACTION_BELL_RESULT = "com.lorrazo.bus.arrive_alert.BELL_RESULT";

	/** 0 reload the bells, 1 watching, 2 idle (waits on lock), 3 stop. */
	volatile int threadState;
	final Object lock = new Object();
	private volatile List<Map<String, Object>> bells;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new Thread(new ServiceWorker(this), "BusArriveAlertService").start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String json = intent == null ? null : intent.getStringExtra("bells");
		if (json == null)
			setState(0);
		else
			setBells(json);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		setState(3);
		super.onDestroy();
	}

	private void setState(int state) {
		synchronized (lock) {
			threadState = state;
			lock.notifyAll();
		}
	}

	private void setBells(String json) {
		bells = (List<Map<String, Object>>) DataUtil.parseMap(json).get("bell_list");
		int enabled = 0;
		for (Map<String, Object> b : bells)
			if ("1".equals(b.get("enabled")))
				enabled++;
		setState(enabled > 0 ? 1 : 2);
	}

	/**
	 * For each enabled bell inside its days and time, asks for its line's bus positions and reports
	 * the nearest bus, other than the bell's remindlater, within alarm_dist stations before its
	 * station.
	 */
	void refresh(boolean force) {
		StringBuilder ids = new StringBuilder(), busnos = new StringBuilder(), dists = new StringBuilder();
		for (Map<String, Object> b : bells) {
			if (!"1".equals(b.get("enabled")) || !inWindow(b))
				continue;
			CvDataLoader loader = new CvDataLoader();
			loader.init(this, UserApp.busPositionCvId);
			loader.dontUseAsyncTask = true;
			loader.setParam("LINENAME", DataUtil.asString(b.get("line")));
			loader.setParam("DIR", DataUtil.asString(b.get("bus_dir")));
			loader.loadData(1);
			List<Map<String, Object>> buses = loader.dataMap == null ? null : (List) loader.dataMap.get("BUSLIST");
			if (buses == null)
				continue;
			int stno = toInt(b.get("stno")), best = toInt(b.get("alarm_dist")) + 1;
			String busno = null;
			for (Map<String, Object> bus : buses) {
				int d = stno - toInt(bus.get("STNO"));
				if (d > 0 && d < best && !bus.get("BUSNO").equals(b.get("remindlater"))) {
					best = d;
					busno = (String) bus.get("BUSNO");
				}
			}
			if (busno == null)
				continue;
			if (ids.length() > 0) {
				ids.append(',');
				busnos.append(';');
				dists.append(',');
			}
			ids.append(b.get("ID"));
			busnos.append(busno);
			dists.append(best);
		}
		if (ids.length() > 0)
			sendBellResult(ids.toString(), busnos.toString(), dists.toString());
	}

	private static int toInt(Object o) {
		return Integer.parseInt(DataUtil.asString(o));
	}

	/** alarm_day is one of weekdayRanges, alarm_time one of timeSlots ("HH:mm-HH:mm"). */
	private static boolean inWindow(Map<String, Object> b) {
		Calendar c = Calendar.getInstance();
		int day = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // 0 Monday .. 6 Sunday
		int range = Arrays.asList(BusArriveAlertManager.weekdayRanges).indexOf(b.get("alarm_day"));
		String now = String.format(Locale.ROOT, "%tR", c);
		String[] t = DataUtil.asString(b.get("alarm_time")).split("-");
		return (range == 2 || range == 0 && day < 5 || range == 1 && day < 6 || range == 3 && day > 4)
				&& t.length == 2 && now.compareTo(t[0]) >= 0 && now.compareTo(t[1]) <= 0;
	}

	void sendBellResult(String bellIds, String busnos, String distances) {
		Intent intent = new Intent(ACTION_BELL_RESULT).setPackage(getPackageName());
		intent.putExtra("bellIds", bellIds);
		intent.putExtra("busnos", busnos);
		intent.putExtra("distances", distances);
		sendBroadcast(intent);
	}

	void reloadBells() {
		BusArriveAlertManager.getBellList(this);
		String json = BusArriveAlertManager.toJsonString();
		synchronized (lock) {
			if (threadState == 0)
				setBells(json);
		}
	}
}
