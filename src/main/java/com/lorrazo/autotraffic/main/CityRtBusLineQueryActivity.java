/*
 * Loads the realtime line list as soon as the screen opens, using the line-list query id with a
 * progress indicator, and hands the reply to RtBusLineLoadListener. Each tab has its own click
 * listener, and every listener receives this activity.
 */
package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.os.Bundle;

import com.jscmcc.buslianyungang.R;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.bus.busline.RtBusLineQueryHelper;

/**
 * Realtime line list: two tabs (市区公交 / BRT), each a grid of line names. RtBusLineLoadListener
 * fills the grids from the line-list reply.
 */
public class CityRtBusLineQueryActivity extends Activity {
	public CvDataLoader dataLoader;
	/**
	 * The loader and the helper are public, so the listeners holding this activity can reach them.
	 */
	public RtBusLineQueryHelper rtBusPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rtbus_line_query);
		rtBusPanel = new RtBusLineQueryHelper();
		findViewById(R.id.bus_company_line).setOnClickListener(new BusCompanyTabListener(this));
		findViewById(R.id.feipeng_company_line).setOnClickListener(new FeipengCompanyTabListener(this));
		dataLoader = new CvDataLoader();
		dataLoader.init(this, new RtBusLineLoadListener(this));
		dataLoader.showProgress = true;
		dataLoader.cvId = UserApp.lineListCvId;
		dataLoader.loadData(1);
	}

	@Override
	protected void onDestroy() {
		// Stops any load still running before the screen goes away. The null check covers an
		// onCreate that never reached the loader's creation.
		if (dataLoader != null)
			dataLoader.cancelDataLoading();
		super.onDestroy();
	}
}
