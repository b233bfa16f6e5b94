package com.lorrazo.bus.arrive_alert;

import android.view.View;
import android.widget.ImageView;

/**
 * Each click reports the ImageView and tag fixed at construction to access$2800.
 */
final class DetailImageClickListener
	implements android.view.View.OnClickListener
{

	final ArriveAlertDetailActivity activity;
	private final ImageView imageView;
	private final String tag;

	DetailImageClickListener(ArriveAlertDetailActivity activity1, ImageView imageview, String s)
	{
		activity = activity1;
		imageView = imageview;
		tag = s;
	}

	public final void onClick(View view)
	{
		ArriveAlertDetailActivity.access$2800(activity, imageView, tag);
	}
}
