package com.lorrazo.bus.busline;

import android.app.Activity;
import android.os.Bundle;

/** Line search screen, opened from the main menu (type busline). */
public class BusLineQueryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TODO job: line name input opening act://busline_result/?QueryBusName=...
	}
}
