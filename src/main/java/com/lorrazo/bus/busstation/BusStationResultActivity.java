/*
 * Station result screen. It reads the query from the intent extras and builds a
 * BusStationResultController with a BusStationService and a share data provider. It then records
 * the station in the BUSSTATION history, unless QueryOptions contains [NOHIST], and starts the
 * query. The bell, share and line-list views pass their clicks to listener classes or the
 * controller.
 */
package com.lorrazo.bus.busstation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.util.helpers.QueryHistoryHelper;
import com.lorrazo.bus.R;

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
		setContentView(R.layout.act_busstation_result);
		stationNameView = (TextView) findViewById(R.id.station_name);
		passInfoView = (TextView) findViewById(R.id.pass_info);
		bellView = findViewById(R.id.station_bell);
		bellView.setOnClickListener(new MapButtonClickListener(this));
		lineListView = (ListView) findViewById(R.id.station_line_list);
		lineListView.setOnItemClickListener(new ResultLineItemClickListener(this));
		// controller is assigned further down, but the lambda reads it only when clicked, after
		// onCreate has finished.
		findViewById(R.id.station_share).setOnClickListener(v -> controller.shareHelper.share(this, 0));

		Intent it = getIntent();
		controller = new BusStationResultController();
		controller.activity = this;
		controller.service = new BusStationService();
		// Missing extras become "", so the contains() check below and the controller never see
		// null.
		controller.stationName = value(it.getStringExtra("QueryStationName"));
		controller.cityName = value(it.getStringExtra("QueryCityName"));
		controller.queryType = value(it.getStringExtra("QueryOptions"));
		controller.shareHelper.setDataProvider(new BusStationShareProvider(controller));
		if (!controller.queryType.contains("[NOHIST]"))
			new QueryHistoryHelper(this, "BUSSTATION", null).add(controller.stationName);
		controller.startQuery();
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}
}
