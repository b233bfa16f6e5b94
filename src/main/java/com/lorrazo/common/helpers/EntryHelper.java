package com.lorrazo.common.helpers;

import android.app.Activity;
import android.content.Context;

import com.lorrazo.ba.ct.UserApp;

/**
 * Helper attached to an app's entry activity.
 */
public class EntryHelper {
	protected Activity hostActivity;

	public void attach(Activity activity) {
		hostActivity = activity;
	}

	/** The same analytics event as UserApp.logEvent. */
	public static void logEvent(Context ctx, String eventId, String label) {
		UserApp.getApp().logEvent(ctx, eventId, label);
	}
}
