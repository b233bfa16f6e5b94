package com.lorrazo.bus.arrive_alert;

import com.lorrazo.ba.ctact.CvDataLoader;

/**
 * Starts the line search of ArriveAlertDetailActivity in station mode; the loader's listener
 * (DetailDataListener) gets the reply.
 */
final class StationSearchHelper {
	void search(CvDataLoader loader, String stationName, String itemId, String type) {
		loader.setParam("STATION", stationName);
		// TODO job: set loader.cvId to the right cvId constant; the meaning of type ("station") is
		// still open
		loader.loadData(Integer.parseInt(itemId));
	}
}
