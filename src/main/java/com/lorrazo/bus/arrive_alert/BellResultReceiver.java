/*
 * Receives a broadcast with alert results and logs. When bell ids are present, it closes the
 * activity's alert dialog. It then rebuilds the shared alert messages from the ids, distances and
 * line lists, and reopens the dialog. A non-empty log string is written to the encoder after a
 * reset and a fixed header.
 */
package com.lorrazo.bus.arrive_alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrazo.ba.ct.ValueEncoder;

final class BellResultReceiver extends BroadcastReceiver {
	final ArriveAlertMainActivity activity;
	BellResultReceiver(ArriveAlertMainActivity activity)
    {
        this.activity = activity;
    }

    public final void onReceive(Context paramContext, Intent paramIntent)
    {
        Bundle bundle1 = paramIntent.getExtras();
        if(bundle1 != null) {
            String ids = bundle1.getString("bellIds");
            String lines = bundle1.getString("busnos");
            String dists = bundle1.getString("distances");
            if (ids != null && ids.length() > 0) {
	            activity.closeAlertDialog();
				BusArriveAlertManager.updateAlertMessages(ids, dists, lines, activity.activity);
	            activity.showAlertDialog();
            }
            String msglogs = bundle1.getString("msglogs");
            if (msglogs != null && msglogs.length() > 0) {
    			ValueEncoder.reset();
    			ValueEncoder.append("Bus Bell Logs");
    			ValueEncoder.append(msglogs);
            }
        }
    }
}
