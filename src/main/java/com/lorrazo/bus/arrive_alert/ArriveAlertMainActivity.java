package com.lorrazo.bus.arrive_alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import java.util.List;
import java.util.Map;

/**
 * The list of arrive alerts (bells). Shows the alerts that BusArriveAlertService broadcasts.
 */
public class ArriveAlertMainActivity extends Activity {
	Activity activity;
	List<Map<String, Object>> bellList;
	MainMessageHandler handler;
	BellResultReceiver receiver;
	AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		handler = new MainMessageHandler(this);
		receiver = new BellResultReceiver(this);
		IntentFilter filter = new IntentFilter(BusArriveAlertService.ACTION_BELL_RESULT);
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
		refreshBells();
		updateServiceState();
		// TODO job: layout (bell list, add button, enable switches)
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		closeAlertDialog();
		super.onDestroy();
	}

	void closeAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();
		alertDialog = null;
	}

	/** Shows the pending BusArriveAlertManager.alertMessages. */
	void showAlertDialog() {
		StringBuilder sb = new StringBuilder();
		synchronized (BusArriveAlertManager.alertMessages) {
			for (String msg : BusArriveAlertManager.alertMessages.values())
				if (msg != null)
					sb.append(msg);
		}
		if (sb.length() == 0)
			return;
		alertDialog = new AlertDialog.Builder(this).setTitle("到站提醒")
				.setMessage(Html.fromHtml(sb.toString()))
				.setPositiveButton("稍后提醒", new RemindLaterDialogListener(this)).show();
	}

	void refreshBells() {
		bellList = BusArriveAlertManager.getBellList(this);
		updateView();
	}

	void updateView() {
		// TODO job: show bellList
	}

	static void access$1300(ArriveAlertMainActivity a) {
		a.stopAlarm();
	}

	static void access$1500(ArriveAlertMainActivity a) {
		a.updateServiceState();
	}

	private void stopAlarm() {
		// TODO job: stop the ring / vibration started with the alert
	}

	/** Runs BusArriveAlertService while enabled bells exist. */
	private void updateServiceState() {
		Intent intent = new Intent(this, BusArriveAlertService.class);
		if (BusArriveAlertManager.countEnabledBells() > 0)
			startService(intent);
		else
			stopService(intent);
	}
}
