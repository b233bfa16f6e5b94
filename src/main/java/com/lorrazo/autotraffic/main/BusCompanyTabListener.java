/*
 * Switches the line query screen to the first company tab by showing ct_field_linelist, hiding
 * feihe_ct_field_linelist and setting the tab backgrounds to g1/f2; FeipengCompanyTabListener does
 * the exact reverse.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

import com.jscmcc.buslianyungang.R;

final class BusCompanyTabListener implements android.view.View.OnClickListener {
	final CityRtBusLineQueryActivity activity;

	BusCompanyTabListener(CityRtBusLineQueryActivity cityrtbuslinequeryactivity) {
		this.activity = cityrtbuslinequeryactivity;
	}

	public final void onClick(View view) {
		this.activity.findViewById(R.id.ct_field_linelist).setVisibility(View.VISIBLE);
		this.activity.findViewById(R.id.feihe_ct_field_linelist).setVisibility(View.GONE);
		this.activity.findViewById(R.id.bus_company_line).setBackgroundResource(R.drawable.g1);
		this.activity.findViewById(R.id.feipeng_company_line).setBackgroundResource(R.drawable.f2);
	}
}
