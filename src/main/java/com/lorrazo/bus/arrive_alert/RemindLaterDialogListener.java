/*
 * Handles the remind-later button of the alert dialog. While holding the alertMessages lock, it
 * stops the alarm, tags each alerted bell with its bus number under remindlater, and clears the
 * pending messages. It then syncs the bells to storage and sends the whole cache as JSON to the
 * alert service with op remindlater. Finally it dismisses the dialog.
 */
package com.lorrazo.bus.arrive_alert;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorrazo.ba.ct.UserApp;

import java.util.Iterator;
import java.util.Map;

final class RemindLaterDialogListener
	implements android.content.DialogInterface.OnClickListener
{

	final ArriveAlertMainActivity activity;

	RemindLaterDialogListener(ArriveAlertMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialoginterface, int j)
    {
        synchronized(BusArriveAlertManager.alertMessages) {
        	activity.stopAlarm();
        	// With no pending alerts it returns early, so it skips the sync, the service start and
        	// the dialog dismissal.
        	if (BusArriveAlertManager.alertMessages.size() == 0)
        		return;
	        Iterator<String> iter = BusArriveAlertManager.alertMessages.keySet().iterator();
	        while (iter.hasNext()) {
	        	String alertId = iter.next();
	        	for (final Map<String,Object> m : activity.bellList) {
	        		String id = (String)m.get("ID");
	        		if (alertId.equals(id)) {
		                m.put("remindlater", BusArriveAlertManager.busNumbers.get(id));
		                break;
	        		}
	        	}
            }
            BusArriveAlertManager.alertMessages.clear();
        }
        BusArriveAlertManager.syncFavorites(activity.activity);
        Intent intent = new Intent(activity, 
        		com.lorrazo.bus.arrive_alert.BusArriveAlertService.class);
        intent.putExtra("op", "remindlater");
        intent.putExtra("bells", BusArriveAlertManager.toJsonString());
        activity.startService(intent);
        UserApp.dismissDialog(dialoginterface);
    }
}
