/*
 * Data-loader callbacks for the real-time line query screen. On load it reads LINELIST from the
 * activity's loader, stores it on the rt bus panel, splits rows by CORPORATION into two lists and
 * binds each to its own GridView with a matching item click listener. Cancel closes the activity
 * and errors show a dialog.
 */
package com.lorrazo.autotraffic.main;

import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.jscmcc.buslianyungang.R;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.bus.busline.RtBusLineQueryHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class RtBusLineLoadListener implements CtDataLoader.OnCtDataEvent {
	final CityRtBusLineQueryActivity activity;

	RtBusLineLoadListener(CityRtBusLineQueryActivity cityrtbuslinequeryactivity) {
		this.activity = cityrtbuslinequeryactivity;
	}

	public final void afterFetchData() {
	}

	public final void onDataCanceled() {
		this.activity.finish();
	}

	public final void onDataError(String error) {
		UserApp.showMessageDialog(this.activity, "错误", (new StringBuilder("获取实时线路列表出错: ")).append(error).toString(), true);
	}

	public final void onDataLoaded(CtDataLoader dataloader) {
		// Reads the activity's loader field rather than the argument, so nothing is shown when
		// that field or its data map is null.
		if (this.activity.dataLoader == null || this.activity.dataLoader.dataMap == null) {
			return;
		}
		List linelist = (List) this.activity.dataLoader.dataMap.get("LINELIST");
		if (linelist == null) {
			return;
		}
		((RtBusLineQueryHelper) this.activity.rtBusPanel).lineList = linelist;
		List busCompanyLines = new ArrayList();
		List feipengLines = new ArrayList();
		for (int i = 0; i < linelist.size(); i++) {
			// Each row needs a non-null CORPORATION; rows matching neither company name appear in
			// neither grid.
			if (((Map) linelist.get(i)).get("CORPORATION").equals("连云港公交")) {
				busCompanyLines.add(linelist.get(i));
			}
			if (((Map) linelist.get(i)).get("CORPORATION").equals("连云港BRT公交")) {
				feipengLines.add(linelist.get(i));
			}
		}

		// Each adapter and its click listener get the same list, so grid position i maps to the
		// same row in both.
		SimpleAdapter adapter = new SimpleAdapter(this.activity, busCompanyLines,
				R.layout.act_rtbus_line_query_item_linelist, new String[] { "LINENAME" },
				new int[] { R.id.textView1 });
		GridView gridview = (GridView) this.activity.findViewById(R.id.ct_field_linelist);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new BusLineItemClickListener(this.activity, busCompanyLines));
		SimpleAdapter adapter1 = new SimpleAdapter(this.activity, feipengLines,
				R.layout.act_rtbus_line_query_item_linelist, new String[] { "LINENAME" },
				new int[] { R.id.textView1 });
		GridView gridview1 = (GridView) this.activity.findViewById(R.id.feihe_ct_field_linelist);
		gridview1.setAdapter(adapter1);
		gridview1.setOnItemClickListener(new BrtLineItemClickListener(this.activity, feipengLines));
	}
}
