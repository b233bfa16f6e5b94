/*
 * Transfer search screen built in code from two inputs, a button and a list. A click sets FROM and
 * TO on a CvDataLoader bound to UserApp.transferCvId and loads page 1. The loader answers through
 * the OnCtDataEvent methods: onDataLoaded turns each map in PLANS into one list row, while an
 * error clears the list and shows a dialog. onDestroy cancels any load still running.
 */
package com.lorrazo.bus.buschange;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Transfer query screen (from / to), opened from the main menu (type buschange). Lists the plans
 * of the server's transfer query: the direct lines, else the plans with one change.
 */
public class BusChangeQueryActivity extends Activity implements View.OnClickListener, CtDataLoader.OnCtDataEvent {
	EditText fromInput;
	EditText toInput;
	Button queryButton;
	ListView planListView;
	CvDataLoader dataLoader = new CvDataLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		fromInput = new EditText(this);
		fromInput.setSingleLine(true);
		fromInput.setHint("起点");
		toInput = new EditText(this);
		toInput.setSingleLine(true);
		toInput.setHint("终点");
		queryButton = new Button(this);
		queryButton.setText("查询");
		queryButton.setOnClickListener(this);
		planListView = new ListView(this);
		root.addView(fromInput);
		root.addView(toInput);
		root.addView(queryButton);
		root.addView(planListView);
		setContentView(root);
		// init gets this activity twice, as the context and as the listener its callbacks come to.
		// cvId and showProgress are set before any click can start a load.
		dataLoader.init(this, this);
		dataLoader.cvId = UserApp.transferCvId;
		dataLoader.showProgress = true;
	}

	@Override
	protected void onDestroy() {
		dataLoader.cancelDataLoading();
		super.onDestroy();
	}

	public void onClick(View view) {
		dataLoader.setParam("FROM", fromInput.getText().toString().trim());
		dataLoader.setParam("TO", toInput.getText().toString().trim());
		// The inputs are trimmed but not checked, so empty fields are still sent.
		dataLoader.loadData(1);
	}

	public void afterFetchData() {
	}

	public void onDataCanceled() {
	}

	public void onDataError(String error) {
		planListView.setAdapter(null);
		UserApp.showMessageDialog(this, "提示", error, true);
	}

	public void onDataLoaded(CtDataLoader loader) {
		List<String> rows = new ArrayList<String>();
		// Every plan needs LINES as a list. TYPE "direct" gives a 直达 row and any other TYPE gives
		// a one-change row naming CHANGE. For example, LINES [1, 5] with CHANGE X becomes "换乘一次：1
		// → 5（在X换乘）".
		for (Object o : (List) loader.dataMap.get("PLANS")) {
			Map plan = (Map) o;
			String lines = TextUtils.join(" → ", (List) plan.get("LINES"));
			rows.add("direct".equals(plan.get("TYPE")) ? "直达：" + lines
					: "换乘一次：" + lines + "（在" + plan.get("CHANGE") + "换乘）");
		}
		planListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
