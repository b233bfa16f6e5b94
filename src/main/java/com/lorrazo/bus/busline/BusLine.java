package com.lorrazo.bus.busline;

/** One bus line as the station query returns it. Times are "hhmm". */
public class BusLine {
	public String lineName;
	public String lineKey;
	public String firstTime;
	public String lastTime;
	public String startStation;
	public String endStation;
	/** null, "" or "0" means unknown. */
	public String price;
	public String ticketDesc;
}
