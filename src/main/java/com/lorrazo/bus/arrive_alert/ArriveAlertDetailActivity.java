/*
 * Keeps a working copy of one bell in the bell map and edits it through listener helper classes,
 * each given this activity. update() lets StationSearchHelper load the line detail through
 * dataLoader, and the results go to dataListener. selectStation sets the target station, and
 * saveBell copies the bell into BusArriveAlertManager's list and calls syncFavorites.
 * StationSearchHelper reads line and bus_dir straight from bell.
 */
package com.lorrazo.bus.arrive_alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.util.ArrayMap;
import com.lorrazo.bus.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits one arrive alert (bell): the line, the target station and how many stations ahead to
 * alert. Opened with extra ID to edit a stored bell; in station mode (extras stationName, line,
 * bus_dir) the station is looked up in the line by name.
 */
public class ArriveAlertDetailActivity extends Activity {
	/**
	 * True only when the intent carried a non-empty stationName.
	 */
	boolean stationMode;
	/**
	 * Created on the first update() and reused afterwards, so each search overwrites the same
	 * LINENAME and DIR parameters.
	 */
	public CvDataLoader dataLoader;
	DetailDataListener dataListener;
	StationSearchHelper searchHelper;
	DetailSelectionCallback selectionHelper;
	String stationName;
	/**
	 * The request code that onActivityResult accepts for a picked line.
	 */
	int requestCode = 1;
	/**
	 * For a stored bell this is stno minus alarm_dist; for example, stno 8 and alarm_dist 1 give
	 * 7.
	 */
	int stationsAhead;
	/**
	 * -1 leaves no row checked in the station dialog.
	 */
	int selectedIndex = -1;
	final Map<String, Object> bell = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_alert_detail);
		dataListener = new DetailDataListener(this);
		searchHelper = new StationSearchHelper(this);
		selectionHelper = new DetailSelectionCallback(this, this);
		Intent in = getIntent();
		// The matching stored bell is copied, so edits do not reach the stored list until
		// saveBell. With no ID extra, nothing matches and a new bell is built.
		for (Map<String, Object> b : BusArriveAlertManager.getBellList(this))
			if (b.get("ID").equals(in.getStringExtra("ID")))
				bell.putAll(b);
		if (bell.isEmpty()) {
			// A new bell's ID is the current time in milliseconds as text. BusArriveAlertService
			// treats day range index 2 as every day of the week.
			bell.put("ID", Long.toString(System.currentTimeMillis()));
			bell.put("city", UserApp.getApp().getCityCode());
			bell.put("line", in.getStringExtra("line"));
			bell.put("bus_dir", in.getStringExtra("bus_dir"));
			bell.put("alarm_dist", "1");
			bell.put("alarm_day", BusArriveAlertManager.weekdayRanges[2]);
			bell.put("alarm_time", BusArriveAlertManager.timeSlots[7]);
			bell.put("vibrate", "1");
			bell.put("ring", "1");
			bell.put("enabled", "1");
		} else
			stationsAhead = toInt("stno") - toInt("alarm_dist");
		stationName = in.getStringExtra("stationName");
		stationMode = stationName != null && stationName.length() > 0;
		// Outside station mode the name comes from the stored bell, and it is null for a new bell.
		if (!stationMode)
			stationName = (String) bell.get("station");
		findViewById(R.id.alert_line).setOnClickListener(new AddBellClickListener(this));
		findViewById(R.id.alert_station).setOnClickListener(new DetailUpdateClickListener(this));
		findViewById(R.id.alert_refresh).setOnClickListener(new DetailRefreshClickListener(this));
		findViewById(R.id.alert_ahead).setOnClickListener(new AdvanceStationClickListener(this));
		findViewById(R.id.alert_time).setOnClickListener(v -> selectionHelper.select(
				BusArriveAlertManager.weekdayRanges, BusArriveAlertManager.timeSlots));
		findViewById(R.id.alert_save).setOnClickListener(new DetailActionClickListener(this));
		findViewById(R.id.alert_cancel).setOnClickListener(new DetailCancelClickListener(this));
		for (int id : new int[] { R.id.alert_vibrate, R.id.alert_ring }) {
			ImageView iv = (ImageView) findViewById(id);
			String key = id == R.id.alert_ring ? "ring" : "vibrate";
			iv.setOnClickListener(new DetailImageClickListener(this, iv, key));
			showImage(iv, key);
		}
		showBell();
		// Station mode fires the line row's click listener at once, as a tap would.
		if (stationMode)
			findViewById(R.id.alert_line).performClick();
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Only the line picker's OK result with data is used. The old station belonged to the
		// previous line, so it is dropped before update() reloads.
		if (reqCode == requestCode && resultCode == RESULT_OK && data != null) {
			bell.put("line", data.getStringExtra("line"));
			bell.put("bus_dir", data.getStringExtra("bus_dir"));
			bell.remove("station");
			showBell();
			update();
		}
	}

	/** Reloads the line detail; DetailDataListener takes it. */
	void update() {
		// Without a line there is nothing to search.
		if (bell.get("line") == null)
			return;
		if (dataLoader == null) {
			dataLoader = new CvDataLoader();
			dataLoader.init(this, dataListener);
			dataLoader.showProgress = true;
		}
		// StationSearchHelper parses "3" into the item id it loads.
		searchHelper.search(dataLoader, stationName, "3", "station");
	}

	/** Lets the user pick the target station from "Stations" (3 items per station). */
	void showStationDialog(List stations) {
		new AlertDialog.Builder(this).setTitle("选择站点")
				.setSingleChoiceItems(getStationNames(stations), selectedIndex, new StationPickDialogListener(this, stations))
				.show();
	}

	/** Applies station i as the target. */
	void selectStation(int i, String name, String x, String y) {
		// For example, i = 5 stores stno "5", resets alarm_dist to "1" and sets stationsAhead to
		// 4.
		stationName = name;
		bell.put("station", name);
		bell.put("stno", Integer.toString(i));
		bell.put("alarm_dist", "1");
		stationsAhead = i - 1;
		showBell();
	}

	private int toInt(String key) {
		// A missing key becomes the text "null" and makes parseInt throw.
		return Integer.parseInt(String.valueOf(bell.get(key)));
	}

	private void showBell() {
		Object line = bell.get("line"), station = bell.get("station");
		((TextView) findViewById(R.id.alert_line)).setText(line == null ? "选择线路"
				: line + ("1".equals(bell.get("bus_dir")) ? " 下行" : " 上行"));
		((TextView) findViewById(R.id.alert_station)).setText(station == null ? "选择站点" : station.toString());
		((TextView) findViewById(R.id.alert_time)).setText(bell.get("alarm_day") + " " + bell.get("alarm_time"));
		updateAdvanceView();
	}

	/** Alerts one station earlier. */
	void advanceAlert() {
		// For example, alarm_dist goes from "1" to "2" while stationsAhead goes from 4 to 3. The
		// view text is not refreshed here.
		bell.put("alarm_dist", Integer.toString(toInt("alarm_dist") + 1));
		stationsAhead--;
	}

	void setAlarmTime(String day, String time, String label) {
		bell.put("alarm_day", day);
		bell.put("alarm_time", time);
		((TextView) findViewById(R.id.alert_time)).setText(label);
	}

	/** Stores the bell in BusArriveAlertManager's list and leaves. */
	void saveBell() {
		// A bell with no station is refused with a toast.
		if (bell.get("station") == null) {
			Toast.makeText(this, "请选择线路和站点", Toast.LENGTH_LONG).show();
			return;
		}
		List<Map<String, Object>> list = BusArriveAlertManager.getBellList(this);
		Map<String, Object> target = null;
		// A bell with the same ID is updated in place; otherwise a new map is appended to the
		// list.
		for (Map<String, Object> b : list)
			if (b.get("ID").equals(bell.get("ID")))
				target = b;
		if (target == null)
			list.add(target = new HashMap<String, Object>());
		target.putAll(bell);
		BusArriveAlertManager.syncFavorites(this);
		// On RESULT_OK, ArriveAlertMainActivity refreshes and sends its handler messages 1 and
		// 1001.
		setResult(RESULT_OK);
		finish();
	}

	/** Flips the bell's "1"/"0" option (vibrate or ring). */
	void toggleOption(ImageView imageView, String key) {
		// Any value other than "1", including a missing one, becomes "1".
		bell.put(key, "1".equals(bell.get(key)) ? "0" : "1");
		showImage(imageView, key);
	}

	String[] getPropValues(List props) {
		// A null list gives an empty array, and each element must be an ArrayMap.
		String[] values = new String[props == null ? 0 : props.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = getItemValue((ArrayMap) props.get(i));
		return values;
	}

	/** The value of a one-value ArrayMap, "" when there is none. */
	static String getItemValue(ArrayMap item) {
		// Returns the first value in insertion order, with null turned into "".
		if (item != null)
			for (Object v : item.values())
				return v == null ? "" : v.toString();
		return "";
	}

	void updateAdvanceView() {
		((TextView) findViewById(R.id.alert_ahead)).setText("提前" + bell.get("alarm_dist") + "站提醒");
	}

	private void showImage(ImageView imageView, String key) {
		boolean on = "1".equals(bell.get(key));
		imageView.setImageResource("ring".equals(key) ? (on ? R.drawable.alert_ring_on : R.drawable.alert_ring_off)
				: (on ? R.drawable.alert_vibrate_on : R.drawable.alert_vibrate_off));
	}

	/** Station names: entry k is item 3k of Stations. */
	String[] getStationNames(List stations) {
		// The count is rounded down; for example, 10 items give 3 names, taken from items 0, 3 and
		// 6.
		String[] names = new String[stations == null ? 0 : stations.size() / 3];
		for (int k = 0; k < names.length; k++)
			names[k] = getItemValue((ArrayMap) stations.get(3 * k));
		return names;
	}
}
