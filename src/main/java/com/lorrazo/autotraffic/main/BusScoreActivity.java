/*
 * Sends a star rating and a free-text comment to the bus-data server under the score query id. The
 * submit button's click reads both views and hands them to submitScore, which builds its loader on
 * the first call and reuses it for every later submit.
 */
package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.jscmcc.buslianyungang.R;
import com.lorrazo.ba.ct.UserApp;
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
		setContentView(R.layout.act_bus_score);
		findViewById(R.id.score_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast drops any fraction, so 3.5 stars becomes 3; zero stars goes out as an
				// empty SCORE rather than "0".
				int score = (int) ((RatingBar) findViewById(R.id.score_rating)).getRating();
				submitScore(score == 0 ? "" : String.valueOf(score),
						((EditText) findViewById(R.id.score_comment)).getText().toString());
			}
		});
	}

	void submitScore(String score, String comment) {
		// The loader, its listener and its progress flag are set up once; later submits only
		// replace the two parameters and load again.
		if (dataLoader == null) {
			dataLoader = new CvDataLoader();
			dataLoader.init(this, new ScoreSubmitListener(this));
			dataLoader.showProgress = true;
		}
		dataLoader.setParam("SCORE", score);
		dataLoader.setParam("COMMENT", comment);
		dataLoader.cvId = UserApp.scoreCvId;
		dataLoader.loadData(1);
	}
}
