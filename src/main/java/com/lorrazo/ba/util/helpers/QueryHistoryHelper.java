package com.lorrazo.ba.util.helpers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The query history of one type (BUSSTATION for stations), kept as HelperConfig items of that
 * type.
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
	protected final Context context;
	protected final String type;
	protected final HistoryCallback callback;
	private volatile boolean cancelled;

	public QueryHistoryHelper(Context context, String type, HistoryCallback callback) {
		this.context = context;
		this.type = type;
		this.callback = callback;
	}

	/** Fills history from storage. */
	public void load() {
		cancelled = false;
		// TODO job: history = the HelperConfig items of type for the current city
	}

	/** Records text as the newest entry. */
	public void add(String text) {
		// TODO job: store text as a HelperConfig item of type, then callback.onReloadHistory()
	}

	/** Stops a running load. */
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
