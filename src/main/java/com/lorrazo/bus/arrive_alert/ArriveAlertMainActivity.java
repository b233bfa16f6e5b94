/*
 * Lists the bells from BusArriveAlertManager, one row each, and starts or stops
 * BusArriveAlertService depending on whether any bell is enabled. BellResultReceiver is registered
 * in onCreate and unregistered in onDestroy, which also closes the alert dialog and stops any
 * ringtone. A saved detail screen or a row's enabled switch leads to handler messages 1 and 1001.
 */
package com.lorrazo.bus.arrive_alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorrazo.bus.R;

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
	/**
	 * Kept so that stopAlarm can stop it, and so that a second ringtone is not started while one
	 * is still held.
	 */
	private Ringtone ringtone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_alert_main);
		activity = this;
		handler = new MainMessageHandler(this);
		receiver = new BellResultReceiver(this);
		IntentFilter filter = new IntentFilter(BusArriveAlertService.ACTION_BELL_RESULT);
		// From API 33 the receiver is registered as not exported. The service sends its broadcast
		// with setPackage for this app.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
		// A null ID makes the detail screen build a new bell.
		findViewById(R.id.alert_add).setOnClickListener(v -> openBell(null));
		refreshBells();
		updateServiceState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every OK result is handled, whatever its request code.
		if (resultCode == RESULT_OK) {
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessage(1001);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		closeAlertDialog();
		stopAlarm();
		super.onDestroy();
	}

	void closeAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();
		alertDialog = null;
	}

	/** Shows the pending BusArriveAlertManager.alertMessages, with the bells' vibrate and ring. */
	void showAlertDialog() {
		StringBuilder sb = new StringBuilder();
		boolean vibrate = false, ring = false;
		// The shared message map is locked while it is read. Entries with a null value are
		// skipped, and vibrate and ring are ORed over the bells that have messages.
		synchronized (BusArriveAlertManager.alertMessages) {
			for (Map.Entry<String, String> e : BusArriveAlertManager.alertMessages.entrySet())
				if (e.getValue() != null) {
					sb.append(e.getValue());
					for (Map<String, Object> b : bellList)
						if (e.getKey().equals(b.get("ID"))) {
							vibrate |= "1".equals(b.get("vibrate"));
							ring |= "1".equals(b.get("ring"));
						}
				}
		}
		// When no message is pending, there is no dialog, vibration or sound.
		if (sb.length() == 0)
			return;
		if (vibrate)
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(1000);
		if (ring && ringtone == null) {
			ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null)
				ringtone.play();
		}
		alertDialog = new AlertDialog.Builder(this).setTitle("到站提醒")
				.setMessage(Html.fromHtml(sb.toString()))
				.setPositiveButton("稍后提醒", new RemindLaterDialogListener(this)).show();
	}

	void refreshBells() {
		bellList = BusArriveAlertManager.getBellList(this);
		updateView();
	}

	/** One row a bell: its station, days, time and stations ahead, and its enabled switch. */
	void updateView() {
		ViewGroup box = (ViewGroup) findViewById(R.id.alert_bells);
		box.removeAllViews();
		// All rows are rebuilt on each call. Each switch writes "1" or "0" into the same map held
		// in bellList, then syncs the bells and sends message 1001.
		for (final Map<String, Object> b : bellList) {
			View row = getLayoutInflater().inflate(R.layout.act_alert_main_item, box, false);
			((TextView) row.findViewById(R.id.alert_bell_text)).setText(BusArriveAlertManager.describeStation(b) + "\n"
					+ b.get("alarm_day") + " " + b.get("alarm_time") + " 提前" + b.get("alarm_dist") + "站");
			CheckBox cb = (CheckBox) row.findViewById(R.id.alert_bell_enabled);
			cb.setChecked("1".equals(b.get("enabled")));
			cb.setOnClickListener(v -> {
				b.put("enabled", ((CheckBox) v).isChecked() ? "1" : "0");
				BusArriveAlertManager.syncFavorites(this);
				handler.sendEmptyMessage(1001);
			});
			row.setOnClickListener(v -> openBell((String) b.get("ID")));
			box.addView(row);
		}
	}

	private void openBell(String id) {
		startActivityForResult(new Intent(this, ArriveAlertDetailActivity.class).putExtra("ID", id), 1);
	}

	void stopAlarm() {
		if (ringtone != null)
			ringtone.stop();
		ringtone = null;
	}

	/** Runs BusArriveAlertService, with the bells, while enabled bells exist. */
	void updateServiceState() {
		Intent intent = new Intent(this, BusArriveAlertService.class);
		// The bells go to the service as JSON, with the extra name "bells".
		if (BusArriveAlertManager.countEnabledBells() > 0)
			startService(intent.putExtra("bells", BusArriveAlertManager.toJsonString()));
		else
			stopService(intent);
	}
}
