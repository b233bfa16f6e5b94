/*
 * Loads the line list with a CvDataLoader, using lineListCvId and this activity as its listener.
 * onDataLoaded fills the ListView from LINELIST, a tap stores the line's name and asks for the
 * direction, and the dialog choice ends the activity with the result. Canceling the progress
 * dialog reaches onDataCanceled, which closes the picker.
 */
package com.lorrazo.bus.busbell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;

import java.util.List;
import java.util.Map;

/**
 * Line picker for a new arrive alert, started for a result by ArriveAlertDetailActivity: lists the
 * server's lines; a tap on a line asks for the direction and returns RESULT_OK with extras "line",
 * "bus_dir" ("0" 上行, "1" 下行).
 */
public class BellBusLineActivity extends Activity
		implements CtDataLoader.OnCtDataEvent, AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
	CvDataLoader dataLoader;
	ListView lineList;
	List<Map<String, Object>> lines;
	/**
	 * Holds the tapped line until the direction dialog's onClick reads it.
	 */
	String line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择线路");
		lineList = new ListView(this);
		lineList.setOnItemClickListener(this);
		setContentView(lineList);
		dataLoader = new CvDataLoader();
		dataLoader.init(this, this);
		dataLoader.cvId = UserApp.lineListCvId;
		dataLoader.showProgress = true;
		dataLoader.loadData(1);
	}

	@Override
	protected void onDestroy() {
		// This sets queryCanceled, so a result that arrives later is reported through
		// onDataCanceled.
		dataLoader.cancelDataLoading();
		super.onDestroy();
	}

	public void afterFetchData() {
	}

	public void onDataCanceled() {
		finish();
	}

	public void onDataError(String error) {
		UserApp.showMessageDialog(this, "错误", "获取线路列表出错: " + error, true);
	}

	@SuppressWarnings("unchecked")
	public void onDataLoaded(CtDataLoader loader) {
		// Reads the activity's own dataLoader, which is the same object passed in as loader.
		lines = (List<Map<String, Object>>) dataLoader.dataMap.get("LINELIST");
		lineList.setAdapter(new SimpleAdapter(this, lines, android.R.layout.simple_list_item_2,
				new String[] { "LINENAME", "CORPORATION" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		line = (String) lines.get(position).get("LINENAME");
		new AlertDialog.Builder(this).setTitle(line).setItems(new String[] { "上行", "下行" }, this).show();
	}

	/** Direction item which: 0 上行, 1 下行. */
	public void onClick(DialogInterface dialog, int which) {
		// The index becomes "0" or "1", the form that ArriveAlertDetailActivity stores as bus_dir
		// and compares with "1" when it shows the line.
		setResult(RESULT_OK, new Intent().putExtra("line", line).putExtra("bus_dir", Integer.toString(which)));
		finish();
	}
}
