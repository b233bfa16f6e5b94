/*
 * Turns numeric message codes into calls on the main alert activity. Those activity methods run on
 * this handler's looper thread, not on the thread that sent the message.
 */
package com.lorrazo.bus.arrive_alert;

import android.os.Handler;
import android.os.Message;

final class MainMessageHandler extends Handler {
	final ArriveAlertMainActivity activity;
	
	MainMessageHandler(ArriveAlertMainActivity activity)
    {
        this.activity = activity;
    }
	
    /**
     * Message 1001 calls updateServiceState, 1 calls refreshBells and 2 calls updateView. Other codes are
     * ignored.
     */
    public final void handleMessage(Message msg)
    {
        if(msg.what == 1001)
            activity.updateServiceState();
        else
        if(msg.what == 1)
            activity.refreshBells();
        else
        if(msg.what == 2)
            activity.updateView();
    }
}
