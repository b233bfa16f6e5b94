/*
 * Shows one bus line: a title with direction and service hours, and a list of its stations with
 * any buses placed at them. Two CvDataLoaders share LINENAME and DIR, and detailLoader runs first.
 * Its reply fills stations and the title. Only when property 16 is "1" does busLoader follow; its
 * BUSLIST redraws the same stations with bus numbers. Both loaders call back into onDataLoaded,
 * which tells them apart by identity.
 */
package com.lorrazo.bus.busline;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One line's stations and times. Opened as act://com.lorrazo.bus.busline.BusLineResultActivity/
 * or act://busline_result/ with QueryBusName (and QueryCityName, QueryOptions, QueryBusDir,
 * stationName). Each station row lists the buses at it; the row of stationName is marked.
 */
public class BusLineResultActivity extends Activity implements CtDataLoader.OnCtDataEvent {
	CvDataLoader detailLoader = new CvDataLoader();
	CvDataLoader busLoader = new CvDataLoader();
	TextView titleView;
	ListView stationListView;
	/**
	 * Holds the station names in list order. It is rebuilt from the detail reply and must be
	 * filled before showStations runs.
	 */
	List<String> stations = new ArrayList<String>();
	String stationName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(this);
		stationListView = new ListView(this);
		root.addView(titleView);
		root.addView(stationListView);
		setContentView(root);

		String line = getIntent().getStringExtra("QueryBusName");
		// Any value other than "1", including a missing extra, falls back to "0".
		String dir = "1".equals(getIntent().getStringExtra("QueryBusDir")) ? "1" : "0";
		stationName = getIntent().getStringExtra("stationName");
		titleView.setText(line);
		for (CvDataLoader loader : new CvDataLoader[] { detailLoader, busLoader }) {
			loader.init(this, this);
			loader.setParam("LINENAME", line);
			loader.setParam("DIR", dir);
		}
		detailLoader.cvId = UserApp.lineDetailCvId;
		busLoader.cvId = UserApp.busPositionCvId;
		detailLoader.showProgress = true;
		detailLoader.loadData(1);
	}

	@Override
	protected void onDestroy() {
		detailLoader.cancelDataLoading();
		busLoader.cancelDataLoading();
		super.onDestroy();
	}

	public void afterFetchData() {
	}

	/**
	 * Cancelling either load closes the screen.
	 */
	public void onDataCanceled() {
		finish();
	}

	public void onDataError(String error) {
		UserApp.showMessageDialog(this, "提示", error, true);
	}

	public void onDataLoaded(CtDataLoader loader) {
		if (loader == detailLoader) {
			List props = (List) loader.dataMap.get("Props");
			List items = (List) loader.dataMap.get("Stations");
			stations.clear();
			// Stations is a flat list, and only every third entry, starting at index 0, is taken
			// as a station name.
			for (int i = 0; i < items.size(); i += 3)
				stations.add(value(items, i));
			// Props are read by index: 0 is the name, 1 is the direction ("1" shows 下行, anything
			// else 上行), 2 → 3 is the ends, and 4 and 5 are hhmm times. For example, 0630 and 2200
			// show as 06:30-22:00.
			titleView.setText(value(props, 0) + " " + ("1".equals(value(props, 1)) ? "下行" : "上行") + "\n"
					+ value(props, 2) + " → " + value(props, 3) + "  " + time(value(props, 4)) + "-"
					+ time(value(props, 5)));
			// An empty bus list draws the stations before any bus positions arrive.
			showStations(new ArrayList());
			if ("1".equals(value(props, 16)))
				busLoader.loadData(1);
			return;
		}
		// Only busLoader reaches this line.
		showStations((List) loader.dataMap.get("BUSLIST"));
	}

	private void showStations(List buses) {
		List<String> rows = new ArrayList<String>();
		int marked = 0;
		for (int i = 0; i < stations.size(); i++) {
			StringBuilder row = new StringBuilder().append(i + 1).append(". ").append(stations.get(i));
			// If the name appears more than once, the last match is the row selected. With no
			// match, row 0 is selected.
			if (stations.get(i).equals(stationName)) {
				row.append(" ★");
				marked = i;
			}
			// STNO is compared as a string with the zero-based row index, so STNO "0" puts the bus
			// under the first station.
			for (Object bus : buses)
				if (String.valueOf(i).equals(((Map) bus).get("STNO")))
					row.append("\n    [车] ").append(((Map) bus).get("BUSNO"));
			rows.add(row.toString());
		}
		stationListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		stationListView.setSelection(marked);
	}

	private static String value(List items, int i) {
		return String.valueOf(((Map) items.get(i)).get("V"));
	}

	private static String time(String hhmm) {
		// Only a four-character value is split, so 0630 becomes 06:30; any other value is shown as
		// it is.
		return hhmm.length() == 4 ? hhmm.substring(0, 2) + ":" + hhmm.substring(2) : hhmm;
	}
}
