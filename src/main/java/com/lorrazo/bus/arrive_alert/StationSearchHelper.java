package com.lorrazo.bus.arrive_alert;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CvDataLoader;

/**
 * Loads the detail of the bell's line (LINENAME, DIR); the loader's listener (DetailDataListener)
 * then finds the station in it by name, or lets the user pick one.
 */
final class StationSearchHelper {
	private final ArriveAlertDetailActivity activity;

	StationSearchHelper(ArriveAlertDetailActivity activity) {
		this.activity = activity;
	}

	void search(CvDataLoader loader, String stationName, String itemId, String type) {
		loader.cvId = UserApp.lineDetailCvId;
		loader.setParam("LINENAME", (String) activity.bell.get("line"));
		loader.setParam("DIR", (String) activity.bell.get("bus_dir"));
		loader.loadData(Integer.parseInt(itemId));
	}
}
