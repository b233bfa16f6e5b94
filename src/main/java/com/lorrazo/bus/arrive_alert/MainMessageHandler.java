package com.lorrazo.bus.arrive_alert;

import android.os.Handler;
import android.os.Message;

final class MainMessageHandler extends Handler {
	final ArriveAlertMainActivity this$0;
	
	MainMessageHandler(ArriveAlertMainActivity thiz)
    {
        this$0 = thiz;
    }
	
    /**
     * Message 1001 calls access$1500, 1 calls refreshBells and 2 calls updateView. Other codes are
     * ignored.
     */
    public final void handleMessage(Message msg)
    {
        if(msg.what == 1001)
            ArriveAlertMainActivity.access$1500(this$0);
        else
        if(msg.what == 1)
            this$0.refreshBells();
        else
        if(msg.what == 2)
            this$0.updateView();
    }
}
