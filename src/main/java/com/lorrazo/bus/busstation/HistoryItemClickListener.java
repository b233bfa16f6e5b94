/*
 * Handles a pick in the history dialog. It closes the dialog, takes the name at the chosen index
 * from the presenter's historyNames and queries that station, so the index must follow that
 * array's order.
 */
package com.lorrazo.bus.busstation;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;

final class HistoryItemClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final BusStationQueryPresenter helper;

    HistoryItemClickListener(BusStationQueryPresenter busstationquerypresenter)
    {
        helper = busstationquerypresenter;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        UserApp.dismissDialog(dialoginterface);
        String s = helper.historyNames[i];
        helper.activity.queryStation(s);
    }
}
