package com.lorrazo.bus.common.helpers;

import android.app.Activity;

/** Base of a three-string selection callback (for example city, line and direction). */
public class SelectionHelper {
	protected final Activity activity;

	public SelectionHelper(Activity activity) {
		this.activity = activity;
	}

	/** Called with the selection; subclasses override it. */
	public void onSelected(String s, String s1, String s2) {
	}
}
