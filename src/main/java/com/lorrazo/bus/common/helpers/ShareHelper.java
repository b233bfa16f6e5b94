package com.lorrazo.bus.common.helpers;

import android.content.Context;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;

/** Shares a screen's content (as text) through the ACTION_SEND chooser. */
public class ShareHelper {
	/** What a screen offers for sharing; index selects a variant (channel). */
	public interface ShareDataProvider {
		String getTitle(int index);

		String getContent(int index);

		/** null when there is nothing to share yet. */
		String getRouteText();

		int getShareType();

		String getChannel(int index);
	}

	private ShareDataProvider provider;

	public ShareHelper() {
	}

	public void setDataProvider(ShareDataProvider dataProvider) {
		provider = dataProvider;
	}

	/** Opens the share chooser for variant index, as the cmd://sendmsg URL does. */
	public void share(Context ctx, int index) {
		String text = provider.getRouteText();
		UserApp.openUrl(ctx, null, "cmd://sendmsg/?title=" + ValueEncoder.urlEncode(provider.getTitle(index))
				+ "&content=" + ValueEncoder.urlEncode(text != null ? text : provider.getContent(index)));
	}
}
