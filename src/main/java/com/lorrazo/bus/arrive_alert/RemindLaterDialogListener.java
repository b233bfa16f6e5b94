package com.lorrazo.bus.arrive_alert;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorrazo.ba.ct.UserApp;

import java.util.Iterator;
import java.util.Map;

/**
 * Remind-later handler. It copies each pending alert's bus number into its bell under remindlater,
 * clears the pending alerts, persists the list, and sends it to the service with op remindlater.
 */
final class RemindLaterDialogListener
	implements android.content.DialogInterface.OnClickListener
{

	final ArriveAlertMainActivity this$0;

	RemindLaterDialogListener(ArriveAlertMainActivity thiz)
    {
        this$0 = thiz;
    }

    public void onClick(DialogInterface dialoginterface, int j)
    {
        // Locks the same map that updateAlertMessages locks, so the IDs being walked cannot change
        // meanwhile.
        synchronized(BusArriveAlertManager.alertMessages) {
        	ArriveAlertMainActivity.access$1300(this$0);
        	if (BusArriveAlertManager.alertMessages.size() == 0)
        		return;
	        Iterator<String> iter = BusArriveAlertManager.alertMessages.keySet().iterator();
	        while (iter.hasNext()) {
	        	String s = iter.next();
	        	for (final Map<String,Object> m : this$0.bellList) {
	        		String id = (String)m.get("ID");
	        		if (s.equals(id)) {
		                m.put("remindlater", BusArriveAlertManager.busNumbers.get(id));
		                break;
	        		}
	        	}
            }
            BusArriveAlertManager.alertMessages.clear();
        }
        // Sync runs before toJsonString so the service receives the new last_modified_time with
        // the bells.
        BusArriveAlertManager.syncFavorites(this$0.activity);
        Intent intent = new Intent(this$0, 
        		com.lorrazo.bus.arrive_alert.BusArriveAlertService.class);
        intent.putExtra("op", "remindlater");
        intent.putExtra("bells", BusArriveAlertManager.toJsonString());
        this$0.startService(intent);
        UserApp.dismissDialog(dialoginterface);
    }
}
