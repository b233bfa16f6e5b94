package com.lorrazo.bus.busstation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines through one station. Opened as act://bussationresult/ with QueryStationName,
 * QueryCityName and QueryOptions ([NOHIST]: don't record in the history).
 */
public class BusStationResultActivity extends Activity {
	BusStationResultController controller;
	View bellView;
	TextView stationNameView;
	TextView passInfoView;
	List lineItems = new ArrayList();
	ListView lineListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TODO job: a real layout; these plain views are the first version
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		stationNameView = new TextView(this);
		passInfoView = new TextView(this);
		Button bell = new Button(this);
		bell.setText("到站提醒");
		bell.setVisibility(View.GONE);
		bell.setOnClickListener(new MapButtonClickListener(this));
		bellView = bell;
		lineListView = new ListView(this);
		lineListView.setOnItemClickListener(new ResultLineItemClickListener(this));
		root.addView(stationNameView);
		root.addView(passInfoView);
		root.addView(bellView);
		root.addView(lineListView);
		setContentView(root);

		controller = new BusStationResultController();
		controller.activity = this;
		controller.service = new BusStationService();
		String station = getIntent().getStringExtra("QueryStationName");
		String city = getIntent().getStringExtra("QueryCityName");
		controller.stationName = station == null ? "" : station;
		controller.cityName = city == null ? "" : city;
		controller.shareHelper.setDataProvider(new BusStationShareProvider(controller));
		// TODO job: unless QueryOptions holds [NOHIST], add the station to the BUSSTATION history
		controller.startQuery();
	}
}
