package com.lorrazo.ba.util.helpers;

import android.content.Context;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.common.helpers.HelperConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The query history of one type (BUSSTATION for stations), kept as HelperConfig items of that
 * type for the current city, and the query its screen runs.
 */
public class QueryHistoryHelper {
	public interface HistoryCallback {
		/** Re-run history entry index (of the current history list). */
		void onRecallHistory(int index);

		/** The history changed; reload it. */
		void onReloadHistory();
	}

	public static class HistoryItem {
		private final String queryText;

		public HistoryItem(String queryText) {
			this.queryText = queryText;
		}

		public String getQueryText() {
			return queryText;
		}
	}

	public List<HistoryItem> history = new ArrayList<HistoryItem>();
	/** The query running for the screen; cancel() stops it. */
	public CtDataLoader loader;
	protected final Context context;
	protected final String type;
	protected final HistoryCallback callback;

	public QueryHistoryHelper(Context context, String type, HistoryCallback callback) {
		this.context = context;
		this.type = type;
		this.callback = callback;
	}

	/** Fills history from storage, newest first. */
	public void load() {
		history.clear();
		for (HelperConfig.Item item : HelperConfig.getItems(context, type, UserApp.getInstance().getCityName()))
			history.add(0, new HistoryItem(item.getContent()));
	}

	/** Records text as the newest entry; an entry of the same text moves up. */
	public void add(String text) {
		new HelperConfig.Item(context, type, UserApp.getInstance().getCityName(), text, text,
				UserApp.getInstance().getUserName()).add();
		if (callback != null)
			callback.onReloadHistory();
	}

	/** Stops the running query. */
	public void cancel() {
		if (loader != null)
			loader.cancelDataLoading();
	}
}
