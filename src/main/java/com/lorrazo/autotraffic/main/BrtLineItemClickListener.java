package com.lorrazo.autotraffic.main;

import android.view.View;
import android.widget.AdapterView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;

import java.util.List;
import java.util.Map;

final class BrtLineItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final CityRtBusLineQueryActivity activity;
	private final List lines;

	BrtLineItemClickListener(CityRtBusLineQueryActivity cityrtbuslinequeryactivity, List feipenglines) {
		this.activity = cityrtbuslinequeryactivity;
		this.lines = feipenglines;
	}

	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		String url = "act://com.lorrazo.bus.busline.BusLineResultActivity/?QueryBusName=";
		// Position i indexes the same list the grid's adapter was built from, so the two must stay
		// identical.
		url = (new StringBuilder(url)).append(ValueEncoder.urlEncode((String) ((Map) this.lines.get(i)).get("LINENAME")))
				.toString();
		UserApp.openUrl(this.activity, view, url);
	}
}
