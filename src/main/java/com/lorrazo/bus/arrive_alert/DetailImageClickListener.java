package com.lorrazo.bus.arrive_alert;

import android.view.View;
import android.widget.ImageView;

/**
 * Each click toggles the bell option named by key and shows it in the ImageView.
 */
final class DetailImageClickListener
	implements android.view.View.OnClickListener
{

	final ArriveAlertDetailActivity activity;
	private final ImageView imageView;
	private final String key;

	DetailImageClickListener(ArriveAlertDetailActivity activity1, ImageView imageview, String key)
	{
		activity = activity1;
		imageView = imageview;
		this.key = key;
	}

	public final void onClick(View view)
	{
		activity.toggleOption(imageView, key);
	}
}
