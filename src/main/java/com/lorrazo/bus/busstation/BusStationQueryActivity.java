package com.lorrazo.bus.busstation;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

/** Station search: a name input, the nearby-station picker and the query history. */
public class BusStationQueryActivity extends Activity {
	BusStationQueryPresenter presenter;
	EditText searchInput;
	ListView historyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = new BusStationQueryPresenter(this);
		// TODO job: a real layout; these plain views are the first version
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		searchInput = new EditText(this);
		searchInput.setSingleLine(true);
		searchInput.setHint("请输入站点名称");
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
		Button nearButton = new Button(this);
		nearButton.setText("附近站点");
		nearButton.setOnClickListener(new NearStationClickListener(this));
		historyView = new ListView(this);
		historyView.setOnItemClickListener(new ResultItemClickListener(presenter));
		root.addView(searchInput);
		root.addView(nearButton);
		root.addView(historyView);
		setContentView(root);
		presenter.refreshHistory();
	}

	void queryStation(String name) {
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
			point.setLongitude(data.getDoubleExtra("x", 0));
			point.setLatitude(data.getDoubleExtra("y", 0));
			new NearStationLocationListener(presenter).onLocationChanged(point);
		}
	}
}
