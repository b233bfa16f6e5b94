package com.lorrazo.bus.buschange;

import android.app.Activity;
import android.os.Bundle;

/** Transfer query screen (from / to), opened from the main menu (type buschange). */
public class BusChangeQueryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TODO job: from/to inputs and the transfer plans (direct lines, else one change)
	}
}
