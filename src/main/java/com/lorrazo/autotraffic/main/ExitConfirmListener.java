/*
 * Dialog button handler calling MainExitHelper.exitApp(true), so the configured background bus
 * service stops before the activity finishes.
 */
package com.lorrazo.autotraffic.main;

import android.content.DialogInterface;

final class ExitConfirmListener implements android.content.DialogInterface.OnClickListener {
	final MainExitHelper mainEntry;

	ExitConfirmListener(MainExitHelper mainentry) {
		this.mainEntry = mainentry;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		this.mainEntry.exitApp(true);
	}
}
