package com.lorrazo.bus.busline;

import android.app.Activity;
import android.os.Bundle;

/**
 * One line's stations and times. Opened as act://com.lorrazo.bus.busline.BusLineResultActivity/
 * or act://busline_result/ with QueryBusName (and QueryCityName, QueryOptions, QueryBusDir,
 * stationName).
 */
public class BusLineResultActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TODO job: load and show the line detail for getIntent().getStringExtra("QueryBusName")
	}
}
