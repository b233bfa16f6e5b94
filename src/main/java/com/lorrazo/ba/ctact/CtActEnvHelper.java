package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;

/**
 * Wires the views whose tag holds a URL (scheme://...?...&cap=caption): a click goes first to the
 * activity's OnCtViewUrlExecEvent, and when that does not handle it, to UserApp.openUrl.
 */
public class CtActEnvHelper {
	public interface OnCtViewUrlExecEvent {
		/** True when the URL was handled. */
		boolean doExecUrl(Activity host, View view, String url);
	}

	public static void attachUrlViews(final Activity act, View view, final OnCtViewUrlExecEvent evt) {
		if (view.getTag() instanceof String && ((String) view.getTag()).contains("://")) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = v.getTag().toString();
					if (evt == null || !evt.doExecUrl(act, v, url))
						UserApp.openUrl(act, v, url);
				}
			});
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				attachUrlViews(act, ((ViewGroup) view).getChildAt(i), evt);
	}

	/** Sets, or with null removes, one key=value item of a view's String tag. */
	static void setTagItemValue(View v, String key, String value) {
		String tag = v.getTag() == null ? "" : v.getTag().toString();
		int q = tag.indexOf('?');
		String head = q >= 0 ? tag.substring(0, q + 1) : (tag.contains("://") ? tag + "?" : "");
		String query = q >= 0 ? tag.substring(q + 1) : (tag.contains("://") ? "" : tag);
		StringBuilder sb = new StringBuilder();
		for (String item : query.split("&"))
			if (item.length() > 0 && !item.startsWith(key + "="))
				sb.append(sb.length() > 0 ? "&" : "").append(item);
		if (value != null)
			sb.append(sb.length() > 0 ? "&" : "").append(key).append('=').append(ValueEncoder.urlEncode(value));
		v.setTag(head + sb);
	}

	static String getTagItemValue(View v, String key) {
		if (v.getTag() == null)
			return null;
		String tag = v.getTag().toString();
		return ValueEncoder.getUrlParam(tag.indexOf('?') >= 0 ? tag : "?" + tag, key);
	}
}
