/*
 * Station search screen laid out from act_busstation_query. It holds the views and passes the work
 * to BusStationQueryPresenter. Editor actions, the near button and history rows go through
 * listener classes that call queryStation or the presenter, and the presenter fills the history
 * list through showHistory. A point picked on the map comes back in onActivityResult and is
 * handled like a location fix.
 */
package com.lorrazo.bus.busstation;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrazo.bus.R;

/** Station search: a name input, the nearby-station picker and the query history. */
public class BusStationQueryActivity extends Activity {
	BusStationQueryPresenter presenter;
	EditText searchInput;
	ListView historyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_busstation_query);
		// The presenter is created before the listeners that are given it.
		presenter = new BusStationQueryPresenter(this);
		searchInput = (EditText) findViewById(R.id.station_search_input);
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
		findViewById(R.id.station_near).setOnClickListener(new NearStationClickListener(this));
		findViewById(R.id.station_history).setOnClickListener(v -> presenter.showHistoryDialog());
		historyView = (ListView) findViewById(R.id.station_history_list);
		historyView.setOnItemClickListener(new ResultItemClickListener(presenter));
	}

	/** The result screen records its queries, so the history is read again on return. */
	@Override
	protected void onResume() {
		super.onResume();
		presenter.refreshHistory();
	}

	void queryStation(String name) {
		// Putting the name into the input keeps the field showing what was queried, for example
		// after a near station is picked.
		searchInput.setText(name);
		presenter.query(name);
	}

	void showHistory(String[] names) {
		historyView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/** Request 3001: the point SelectMapPointActivity returns (extras "x" longitude, "y" latitude). */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3001 && resultCode == RESULT_OK && data != null) {
			Location point = new Location("map");
			// A missing extra becomes 0.
			point.setLongitude(data.getDoubleExtra("x", 0));
			point.setLatitude(data.getDoubleExtra("y", 0));
			// A fresh listener runs the same near-station lookup that a real location fix
			// triggers.
			new NearStationLocationListener(presenter).onLocationChanged(point);
		}
	}
}
