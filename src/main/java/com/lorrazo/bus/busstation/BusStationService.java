package com.lorrazo.bus.busstation;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.bus.busline.BusLine;

import java.util.List;
import java.util.Map;

/**
 * Runs the station query for BusStationResultController (on its worker thread). A plain object,
 * not an Android Service.
 */
public class BusStationService {
	private volatile boolean cancelled;
	private volatile CvDataLoader loader;

	/** Returns a BusStationInfo or a cancel result; failures are thrown. */
	public Object query(String city, String station, String type) throws Exception {
		final Object[] result = new Object[1];
		loader = new CvDataLoader() {
			@Override
			public void doCtResultProcess(Object r) {
				result[0] = r;
			}
		};
		loader.init(UserApp.getApp(), UserApp.stationCvId);
		loader.dontUseAsyncTask = true;
		loader.setParam("STATION", station);
		loader.setParam("CITY", city);
		loader.loadData(1);
		if (cancelled)
			return new CtRuntimeCancelException();
		if (result[0] instanceof Exception)
			throw (Exception) result[0];
		return toStationInfo(loader.dataMap);
	}

	/** Stops the query; it then returns a cancel result. */
	public void cancel() {
		cancelled = true;
		if (loader != null)
			loader.cancelDataLoading();
	}

	/** Reply: STATION {NAME, XCOORD, YCOORD} and LINES [{LINENAME, LINEKEY, FIRSTTIME, ...}]. */
	static BusStationInfo toStationInfo(Map data) {
		BusStationInfo info = new BusStationInfo();
		Map st = (Map) data.get("STATION");
		if (st != null) {
			info.stationName = str(st.get("NAME"));
			info.xCoord = str(st.get("XCOORD"));
			info.yCoord = str(st.get("YCOORD"));
		}
		List lines = (List) data.get("LINES");
		if (lines != null)
			for (Object o : lines) {
				Map m = (Map) o;
				BusLine l = new BusLine();
				l.lineName = str(m.get("LINENAME"));
				l.lineKey = str(m.get("LINEKEY"));
				l.firstTime = str(m.get("FIRSTTIME"));
				l.lastTime = str(m.get("LASTTIME"));
				l.startStation = str(m.get("START"));
				l.endStation = str(m.get("END"));
				l.price = str(m.get("PRICE"));
				l.ticketDesc = str(m.get("TICKETDESC"));
				info.lines.add(l);
			}
		return info;
	}

	private static String str(Object o) {
		return o == null ? null : o.toString();
	}
}
