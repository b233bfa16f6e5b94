package com.lorrazo.bus.busstation;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;
import com.lorrazo.ba.util.helpers.QueryHistoryHelper;

/** Logic of BusStationQueryActivity: the query and the station history. */
final class BusStationQueryPresenter {
	BusStationQueryActivity activity;
	/**
	 * Starts empty, so showHistoryDialog works before the first refreshHistory.
	 */
	String[] historyNames = new String[0];
	QueryHistoryHelper historyHelper;
	String queryText = "";
	ProgressDialog progressDialog;

	BusStationQueryPresenter(BusStationQueryActivity busstationqueryactivity) {
		activity = busstationqueryactivity;
		historyHelper = new QueryHistoryHelper(activity, "BUSSTATION", new HistoryListener(this));
	}

	void query(String text) {
		query(UserApp.getInstance().getCityName(), text);
	}

	/** Opens the result screen, which also records the query in the history. */
	void query(String city, String text) {
		// Blank or null input only shows a toast, and queryText keeps its previous value.
		if (text == null || text.trim().length() == 0) {
			UserApp.showToast("请输入站点名称");
			return;
		}
		queryText = text.trim();
		UserApp.openActUrl(activity, "act://bussationresult/?QueryStationName=" + ValueEncoder.urlEncode(queryText)
				+ "&QueryCityName=" + ValueEncoder.urlEncode(city));
	}

	/** Reloads historyHelper.history and shows it. */
	void refreshHistory() {
		historyHelper.load();
		// The array is rebuilt on every refresh, so its positions match history entries one to
		// one.
		historyNames = new String[historyHelper.history.size()];
		for (int i = 0; i < historyNames.length; i++)
			historyNames[i] = historyHelper.history.get(i).getQueryText();
		activity.showHistory(historyNames);
	}

	void showHistoryDialog() {
		new AlertDialog.Builder(activity).setTitle("查询历史")
				.setItems(historyNames, new HistoryItemClickListener(this)).show();
	}

	/** Progress while near stations load; back cancels the query through historyHelper. */
	void showProgress(String message) {
		progressDialog = UserApp.createProgressDialog(activity);
		progressDialog.setMessage(message);
		// Because the dialog is not cancelable, the back key is left to QueryBackKeyListener
		// rather than simply closing the dialog.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new QueryBackKeyListener(this));
		progressDialog.setOnDismissListener(new QueryDismissListener(this));
		UserApp.showDialog(progressDialog);
	}

	static void onDialogDismissed(BusStationQueryPresenter busstationquerypresenter) {
		// Clearing the field means progressDialog refers to a dialog only while it is showing.
		busstationquerypresenter.progressDialog = null;
	}
}
