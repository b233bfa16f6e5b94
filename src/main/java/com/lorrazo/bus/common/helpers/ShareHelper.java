package com.lorrazo.bus.common.helpers;

import android.content.Context;
import android.content.Intent;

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

	/** Opens the share chooser for variant index. */
	public void share(Context ctx, int index) {
		String text = provider.getRouteText();
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, provider.getTitle(index));
		send.putExtra(Intent.EXTRA_TEXT, text != null ? text : provider.getContent(index));
		ctx.startActivity(Intent.createChooser(send, "分享"));
	}
}
