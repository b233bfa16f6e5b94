/*
 * Dialog button handler calling MainExitHelper.exitApp(false), which finishes the main activity
 * without stopping any background bus service.
 */
package com.lorrazo.autotraffic.main;

import android.content.DialogInterface;

final class ExitCancelListener implements android.content.DialogInterface.OnClickListener {
	final MainExitHelper mainEntry;

	ExitCancelListener(MainExitHelper mainentry) {
		this.mainEntry = mainentry;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		this.mainEntry.exitApp(false);
	}
}
