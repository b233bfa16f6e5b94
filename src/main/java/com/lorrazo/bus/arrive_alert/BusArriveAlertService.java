package com.lorrazo.bus.arrive_alert;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Watches the enabled bells in a ServiceWorker thread and broadcasts ACTION_BELL_RESULT with
 * bellIds, busnos (";"-joined) and distances (","-joined) when a bus comes near.
 */
public class BusArriveAlertService extends Service {
	static final String ACTION_BELL_RESULT = "com.lorrazo.bus.arrive_alert.BELL_RESULT";

	/** 0 reload the bells, 1 watching, 2 idle (waits on lock), 3 stop. */
	volatile int threadState;
	final Object lock = new Object();
	private Thread worker;
	private String bellsJson;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "remindlater".equals(intent.getStringExtra("op")))
			bellsJson = intent.getStringExtra("bells"); // TODO job: replace the bell copy with it
		setState(0);
		if (worker == null) {
			worker = new Thread(new ServiceWorker(this), "BusArriveAlertService");
			worker.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		setState(3);
		worker = null;
		super.onDestroy();
	}

	private void setState(int state) {
		synchronized (lock) {
			threadState = state;
			lock.notifyAll();
		}
	}

	/** Asks for the bus positions of the watched lines and broadcasts the bells that fire. */
	void refresh(boolean force) {
		// TODO job: for each enabled bell in its day/time window, query the line's buses and call
		// sendBellResult for those within alarm_dist stations (skipping remindlater buses)
	}

	void sendBellResult(String bellIds, String busnos, String distances) {
		Intent intent = new Intent(ACTION_BELL_RESULT).setPackage(getPackageName());
		intent.putExtra("bellIds", bellIds);
		intent.putExtra("busnos", busnos);
		intent.putExtra("distances", distances);
		sendBroadcast(intent);
	}

	static void access$1200(BusArriveAlertService s) {
		s.loadBells();
	}

	private void loadBells() {
		BusArriveAlertManager.getBellList(this);
		int next = BusArriveAlertManager.countEnabledBells() > 0 ? 1 : 2;
		synchronized (lock) {
			if (threadState == 0)
				threadState = next;
		}
	}
}
