/*
 * A second confirm handler that behaves like ExitConfirmListener: exitApp(true) stops the
 * configured bus service, then finishes.
 */
package com.lorrazo.autotraffic.main;

import android.content.DialogInterface;

final class ExitConfirmSecondListener implements android.content.DialogInterface.OnClickListener {
	final MainExitHelper mainEntry;

	ExitConfirmSecondListener(MainExitHelper mainentry) {
		this.mainEntry = mainentry;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		this.mainEntry.exitApp(true);
	}
}
