package com.lorrazo.bus.arrive_alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.util.ArrayMap;

import java.util.List;

/**
 * Edits one arrive alert (bell): the line, the target station and how many stations ahead to
 * alert. In station mode the station is known and the line data is searched by stationName.
 */
public class ArriveAlertDetailActivity extends Activity {
	boolean stationMode;
	public CvDataLoader dataLoader;
	DetailDataListener dataListener;
	StationSearchHelper searchHelper;
	DetailSelectionCallback selectionHelper;
	String stationName;
	int requestCode = 1;
	int stationsAhead;
	int selectedIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataListener = new DetailDataListener(this);
		searchHelper = new StationSearchHelper();
		selectionHelper = new DetailSelectionCallback(this, this);
		stationName = getIntent().getStringExtra("stationName");
		stationMode = stationName != null && stationName.length() > 0;
		// TODO job: layout and wiring of AddBellClickListener, AdvanceStationClickListener,
		// DetailActionClickListener, DetailCancelClickListener, DetailImageClickListener,
		// DetailRefreshClickListener, DetailReloadClickListener, DetailUpdateClickListener
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if (reqCode == requestCode && resultCode == RESULT_OK && data != null)
			// TODO job: BellBusLineActivity must return these three extras
			selectionHelper.onSelected(data.getStringExtra("line"), data.getStringExtra("bus_dir"),
					data.getStringExtra("city"));
	}

	/** Reloads the line data. */
	void update() {
		// TODO job: reload the selected line's detail through dataLoader
	}

	/** Lets the user pick the target station from "Stations" (3 items per station). */
	void showStationDialog(List stations) {
		new AlertDialog.Builder(this).setTitle("选择站点")
				.setItems(getStationNames(stations), new StationPickDialogListener(this, stations)).show();
	}

	/** Applies station i; s1 and s2 are the station's other two Stations items. */
	void selectStation(int i, String name, String s1, String s2) {
		stationName = name;
		stationsAhead = i; // the stations before the target are those the alert can move ahead to
		// TODO job: keep s1/s2 in the bell and show the selection
	}

	static void access$2200(ArriveAlertDetailActivity a) {
		a.advanceStation();
	}

	static void access$2500(ArriveAlertDetailActivity a, String s, String s1, String s2) {
		a.onLineSelected(s, s1, s2);
	}

	static void access$2600(ArriveAlertDetailActivity a) {
		a.updateAdvanceView();
	}

	static void access$2700(ArriveAlertDetailActivity a) {
		a.saveBell();
	}

	static void access$2800(ArriveAlertDetailActivity a, ImageView imageView, String tag) {
		a.toggleImage(imageView, tag);
	}

	static String[] access$2900(ArriveAlertDetailActivity a, List stations) {
		return a.getStationNames(stations);
	}

	static String[] access$3000(ArriveAlertDetailActivity a, List props) {
		return a.getPropValues(props);
	}

	static String access$3100(ArrayMap item) {
		return getItemValue(item);
	}

	static void access$3200(ArriveAlertDetailActivity a) {
		a.cancelEdit();
	}

	static void access$3300(ArriveAlertDetailActivity a) {
		a.refreshLine();
	}

	private void advanceStation() {
		// TODO job: move the alert one station earlier (stationsAhead > 0 is checked by the caller)
	}

	private void onLineSelected(String line, String dir, String city) {
		// TODO job: put the line into the bell and load its stations through dataLoader
	}

	private void updateAdvanceView() {
		// TODO job: show how many stations ahead the alert fires
	}

	private void saveBell() {
		// TODO job: store the bell (BusArriveAlertManager.getBellList / syncFavorites) and finish
	}

	private void toggleImage(ImageView imageView, String tag) {
		// TODO job: toggle the option (vibrate / ring / weekday) shown by imageView
	}

	/** Station names: entry k is item 3k of Stations. */
	private String[] getStationNames(List stations) {
		String[] names = new String[stations == null ? 0 : stations.size() / 3];
		for (int k = 0; k < names.length; k++)
			names[k] = getItemValue((ArrayMap) stations.get(3 * k));
		return names;
	}

	/** One string per Props item. */
	private String[] getPropValues(List props) {
		String[] values = new String[props == null ? 0 : props.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = getItemValue((ArrayMap) props.get(i));
		return values;
	}

	/** The value of a one-value ArrayMap, "" when there is none. */
	private static String getItemValue(ArrayMap item) {
		if (item != null)
			for (Object v : item.values())
				return v == null ? "" : v.toString();
		return "";
	}

	private void cancelEdit() {
		finish();
	}

	private void refreshLine() {
		// TODO job: reload the bus positions of the selected line
	}
}
