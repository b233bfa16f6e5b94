/*
 * Turns a location into a choice of nearby stations. onLocationChanged sends the longitude and
 * latitude as X and Y through a new CvDataLoader, shows the presenter's progress dialog and starts
 * the load. The loader reports back through the OnCtDataEvent methods, and the cancel, error and
 * loaded callbacks each dismiss that dialog first. onDataLoaded keeps the STATIONS names and shows
 * them in a dialog, and onClick queries the chosen name through the activity.
 */
package com.lorrazo.bus.busstation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;

import java.util.List;
import java.util.Map;

/**
 * Receives the device location (or a point picked on the map), asks the server for the stations
 * near it and offers them; the chosen one is queried.
 */
final class NearStationLocationListener implements LocationListener, CtDataLoader.OnCtDataEvent,
		DialogInterface.OnClickListener {
	final BusStationQueryPresenter presenter;
	/**
	 * Filled in onDataLoaded. onClick indexes it with the dialog position, which matches because
	 * the dialog was built from this same array.
	 */
	String[] names;

	NearStationLocationListener(BusStationQueryPresenter busstationquerypresenter) {
		presenter = busstationquerypresenter;
	}

	@Override
	public void onLocationChanged(Location location) {
		CvDataLoader loader = new CvDataLoader();
		loader.init(presenter.activity, UserApp.nearStationCvId);
		loader.setCtDataEvt(this);
		loader.setParam("X", Double.toString(location.getLongitude()));
		loader.setParam("Y", Double.toString(location.getLatitude()));
		// Handing the loader to historyHelper is what lets the back key on the progress dialog
		// cancel this lookup.
		presenter.historyHelper.loader = loader;
		// The dialog is shown before loadData, so the callbacks always have a dialog to dismiss.
		presenter.showProgress("正在查找附近站点...");
		loader.loadData(1);
	}

	/** Before Android 11 these three have no default; the location service calls them. */
	public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	public void afterFetchData() {
	}

	public void onDataCanceled() {
		UserApp.dismissDialog(presenter.progressDialog);
		UserApp.showMessage(presenter.activity, "查询被中止");
	}

	public void onDataError(String error) {
		UserApp.dismissDialog(presenter.progressDialog);
		UserApp.showMessage(presenter.activity, error);
	}

	public void onDataLoaded(CtDataLoader loader) {
		UserApp.dismissDialog(presenter.progressDialog);
		List stations = (List) loader.dataMap.get("STATIONS");
		names = new String[stations.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = (String) ((Map) stations.get(i)).get("NAME");
		// An empty STATIONS list gets a message instead of an empty picker.
		if (names.length == 0)
			UserApp.showMessage(presenter.activity, "附近没有找到站点");
		else
			new AlertDialog.Builder(presenter.activity).setTitle("附近站点").setItems(names, this).show();
	}

	/** A chosen near station is queried. */
	public void onClick(DialogInterface dialog, int which) {
		presenter.activity.queryStation(names[which]);
	}
}
