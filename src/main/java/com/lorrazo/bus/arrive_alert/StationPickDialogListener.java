/*
 * Applies a choice from the station picker dialog after dismissing it. The picked position i
 * indexes a flat list with three entries per station, so the name, x and y come from entries 3i,
 * 3i+1 and 3i+2. For i=4, those are entries 12, 13 and 14.
 */
package com.lorrazo.bus.arrive_alert;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.ArrayMap;

import java.util.List;

final class StationPickDialogListener
	implements android.content.DialogInterface.OnClickListener
{

	final ArriveAlertDetailActivity activity;
	private final List items;

	StationPickDialogListener(ArriveAlertDetailActivity activity1, List list)
	{
		activity = activity1;
		items = list;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		UserApp.dismissDialog(dialoginterface);
		String name = ArriveAlertDetailActivity.getItemValue((ArrayMap) items.get(i * 3));
		String x = ArriveAlertDetailActivity.getItemValue((ArrayMap) items.get(1 + i * 3));
		String y = ArriveAlertDetailActivity.getItemValue((ArrayMap) items.get(2 + i * 3));
		activity.selectStation(i, name, x, y);
		activity.selectedIndex = i;
	}
}
