package com.lorrazo.bus.busbell;

import android.app.Activity;
import android.os.Bundle;

/**
 * Line picker for a new arrive alert, started for a result by ArriveAlertDetailActivity.
 */
public class BellBusLineActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TODO job: list the lines; return RESULT_OK with extras "line", "bus_dir" and "city"
	}
}
