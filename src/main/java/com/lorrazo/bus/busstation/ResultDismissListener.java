package com.lorrazo.bus.busstation;

import android.content.DialogInterface;

/** Tells the controller its progress dialog is gone, however it was closed. */
final class ResultDismissListener implements DialogInterface.OnDismissListener {
	final BusStationResultController controller;

	ResultDismissListener(BusStationResultController busstationresultcontroller) {
		controller = busstationresultcontroller;
	}

	public final void onDismiss(DialogInterface dialoginterface) {
		BusStationResultController.onDialogDismissed(controller);
	}
}
