package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.os.Bundle;

import com.lorrazo.ba.ctact.CvDataLoader;

/**
 * Lets the user score the service; ScoreSubmitListener closes the screen when the score is
 * accepted.
 */
public class BusScoreActivity extends Activity {
	CvDataLoader dataLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TODO job: score form (SCORE 1-5, COMMENT), submit button calling submitScore
	}

	void submitScore(String score, String comment) {
		if (dataLoader == null) {
			dataLoader = new CvDataLoader();
			dataLoader.init(this, new ScoreSubmitListener(this));
			dataLoader.showProgress = true;
		}
		dataLoader.setParam("SCORE", score);
		dataLoader.setParam("COMMENT", comment);
		// TODO job: set dataLoader.cvId to the score cvId constant, then dataLoader.loadData(1)
	}
}
