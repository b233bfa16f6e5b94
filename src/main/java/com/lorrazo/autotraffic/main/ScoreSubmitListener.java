/*
 * Callbacks for a score submission: result code "0" toasts success and closes the score activity,
 * "1" toasts failure, a load error toasts its message, and other codes or cancellation do nothing.
 */
package com.lorrazo.autotraffic.main;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;

final class ScoreSubmitListener implements CtDataLoader.OnCtDataEvent {
	final BusScoreActivity activity;

	ScoreSubmitListener(BusScoreActivity busScoreActivity) {
		this.activity = busScoreActivity;
	}

	public final void afterFetchData() {
	}

	public final void onDataCanceled() {
	}

	public final void onDataError(String error) {
		UserApp.showToast("评分失败：" + error);
	}

	public final void onDataLoaded(CtDataLoader loader) {
		if (loader.resultCode.equals("0")) {
			UserApp.showToast("评分成功");
			this.activity.finish();
		} else if (loader.resultCode.equals("1")) {
			UserApp.showToast("评分失败");
		}
	}
}
