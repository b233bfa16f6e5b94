package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;

import java.util.Map;

/**
 * Loads data on an AsyncTask, or synchronously on the calling thread when dontUseAsyncTask is set
 * or the caller is not on the main thread, and reports the outcome to its OnCtDataEvent.
 */
public class CtDataLoader {
	public interface OnCtDataEvent {
		/** Runs on the loading thread once the data is fetched. */
		void afterFetchData();

		void onDataCanceled();

		void onDataError(String error);

		void onDataLoaded(CtDataLoader loader);
	}

	public Context theCtx;
	public OnCtDataEvent ctDataEvt;
	public Map dataMap;
	public String resultCode;
	public boolean showProgress = false;
	public String loadingMessage = "正在加载数据...";
	public boolean dontUseAsyncTask = false;
	public boolean queryCanceled = false;
	public String queryingUrl;
	protected ProgressDialog progressDlg;

	public void setCtDataEvt(OnCtDataEvent evt) {
		ctDataEvt = evt;
	}

	/** Fetches the data on the loading thread; the result goes to doCtResultProcess. */
	protected Object fetchData() throws Exception {
		return dataMap;
	}

	protected void startLoading() {
		queryCanceled = false;
		if (Looper.myLooper() != Looper.getMainLooper())
			dontUseAsyncTask = true;
		if (dontUseAsyncTask) {
			doCtResultProcess(runFetch());
			return;
		}
		if (showProgress && theCtx instanceof Activity) {
			progressDlg = UserApp.createProgressDialog(theCtx);
			progressDlg.setMessage(loadingMessage);
			progressDlg.setCancelable(true);
			progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelDataLoading();
				}
			});
			UserApp.showProgressDialog(progressDlg);
		}
		new LoadTask().execute();
	}

	private Object runFetch() {
		try {
			Object result = fetchData();
			if (ctDataEvt != null)
				ctDataEvt.afterFetchData();
			return result;
		} catch (Throwable e) {
			UserApp.log("load data error: " + queryingUrl + " " + e.getMessage());
			return UserApp.getApp().toErrorResult(e);
		}
	}

	/** Reports the result: canceled, an error with its message, or loaded. */
	public void doCtResultProcess(Object result) {
		UserApp.dismissDialog(progressDlg);
		progressDlg = null;
		if (ctDataEvt == null)
			return;
		if (queryCanceled || UserApp.isCanceledResult(result))
			ctDataEvt.onDataCanceled();
		else if (result instanceof Throwable)
			ctDataEvt.onDataError(((Throwable) result).getMessage());
		else
			ctDataEvt.onDataLoaded(this);
	}

	public void cancelDataLoading() {
		queryCanceled = true;
		ValueEncoder.cancelRequest(queryingUrl);
	}

	final class LoadTask extends AsyncTask<Object, Integer, Object> {
		@Override
		protected Object doInBackground(Object... args) {
			return runFetch();
		}

		@Override
		protected void onPostExecute(Object result) {
			doCtResultProcess(result);
		}
	}
}
