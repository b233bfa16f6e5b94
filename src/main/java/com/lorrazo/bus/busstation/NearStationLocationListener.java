package com.lorrazo.bus.busstation;

import android.location.Location;
import android.location.LocationListener;

/** Receives the device location (or a point picked on the map) for "使用我的位置附近". */
final class NearStationLocationListener implements LocationListener {
	final BusStationQueryPresenter presenter;

	NearStationLocationListener(BusStationQueryPresenter busstationquerypresenter) {
		presenter = busstationquerypresenter;
	}

	@Override
	public void onLocationChanged(Location location) {
		// TODO job: ask for the stations near (X = longitude, Y = latitude), let the user pick one
		// and call presenter.activity.queryStation(name)
	}
}
