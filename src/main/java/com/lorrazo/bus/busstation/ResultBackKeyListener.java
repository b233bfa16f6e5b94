/*
 * Lets the back key stop a running station query while the result controller's dialog is up. Back
 * calls service.cancel() and consumes the event, and any other key returns false.
 */
package com.lorrazo.bus.busstation;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ResultBackKeyListener
    implements android.content.DialogInterface.OnKeyListener
{

    final BusStationResultController controller;

    ResultBackKeyListener(BusStationResultController busstationresultcontroller)
    {
        controller = busstationresultcontroller;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        boolean flag;
        if(i == KeyEvent.KEYCODE_BACK)
        {
            controller.service.cancel();
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }
}
