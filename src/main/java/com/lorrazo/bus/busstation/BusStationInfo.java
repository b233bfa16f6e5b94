package com.lorrazo.bus.busstation;

import com.lorrazo.bus.busline.BusLine;

import java.util.ArrayList;
import java.util.List;

/** A station query result: the station and the lines through it. */
public class BusStationInfo {
	/** Encoded coordinates; EncodeHelper.decode gives the numbers. */
	public String xCoord;
	public String yCoord;
	public String stationName;
	public List<BusLine> lines = new ArrayList<BusLine>();
}
