package com.lorrazo.bus.busline;

import java.util.List;

/** Holds the realtime line list of CityRtBusLineQueryActivity. */
public class RtBusLineQueryHelper {
	/** The whole LINELIST: maps with LINENAME and CORPORATION. */
	public List lineList;
}
