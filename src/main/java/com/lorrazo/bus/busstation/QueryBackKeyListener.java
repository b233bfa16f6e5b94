/*
 * Turns a back key press on the query dialog into a cancel on the presenter's history helper and
 * returns true so the event is consumed. Every other key returns false and is handled as usual.
 */
package com.lorrazo.bus.busstation;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class QueryBackKeyListener
    implements android.content.DialogInterface.OnKeyListener
{

    final BusStationQueryPresenter helper;

    QueryBackKeyListener(BusStationQueryPresenter busstationquerypresenter)
    {
        helper = busstationquerypresenter;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        boolean flag;
        if(i == KeyEvent.KEYCODE_BACK)
        {
            helper.historyHelper.cancel();
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }
}
