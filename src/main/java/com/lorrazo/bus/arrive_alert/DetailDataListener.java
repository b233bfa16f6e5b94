/*
 * Reacts to the result of a line data load for the detail activity. A cancel or an error shows a
 * toast. A loaded result is first checked for the real-time flag in the line properties. In line
 * mode it then opens a station picker; in station mode it selects the matching station, using
 * coordinates from the flat station list.
 */
package com.lorrazo.bus.arrive_alert;

import android.widget.Toast;

import com.lorrazo.ba.ct.DataUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.util.ArrayMap;

import java.util.List;
import java.util.Map;

final class DetailDataListener
	implements com.lorrazo.ba.ctact.CtDataLoader.OnCtDataEvent
{

	final ArriveAlertDetailActivity activity;

	DetailDataListener(ArriveAlertDetailActivity activity1)
	{
		activity = activity1;
	}

	public final void afterFetchData()
	{
	}

	public final void onDataCanceled()
	{
		UserApp.showToast(activity, "\u64CD\u4F5C\u4E2D\u6B62");
	}

	public final void onDataError(String error)
	{
		UserApp.showToast(activity, "\u52A0\u8F7D\u6570\u636E\u51FA\u9519");
	}

	@SuppressWarnings("unchecked")
	public final void onDataLoaded(CtDataLoader ctdataloader)
	{
		try {
			if (activity.dataLoader.getCurrentDataMap() != null)
			{
				Map map = activity.dataLoader.getCurrentDataMap();
				String props[] = activity.getPropValues((List) map.get("Props"));
				int realtime;
				// The real-time flag is the 17th property, and a shorter property list is treated
				// as not real-time.
				if (props.length >= 17)
					realtime = DataUtil.Convert.toInt(props[16]);
				else
					realtime = 0;
				if (realtime <= 0)
				{
					Toast.makeText(activity, "\u6B64\u7EBF\u8DEF\u8FD8\u6CA1\u5F00\u901A\u5B9E\u65F6\u670D\u52A1", Toast.LENGTH_LONG).show();
					return;
				}
				// Stations is a flat list with three entries per station: the name at 3k, x at
				// 3k+1 and y at 3k+2. For k=2, the coordinates are entries 7 and 8.
				List list = (List) map.get("Stations");
				String stationNames[] = activity.getStationNames((List) map.get("Stations"));
				if (!activity.stationMode)
				{
					activity.showStationDialog(list);
					return;
				} else
				{
					// The loop does not stop at a match, so with duplicate names the last match is
					// selected. A match at index 0, the line's first station, only shows a toast.
					for(int k = 0; k < stationNames.length; k++)
						if (stationNames[k].equals(activity.stationName)) {
							if (k == 0) {
								Toast.makeText(activity, "\u8D77\u59CB\u7AD9\u4E0D\u80FD\u4F5C\u4E3A\u76EE\u6807\u7AD9\u70B9", Toast.LENGTH_LONG).show();
							} else {
								String x = ArriveAlertDetailActivity.getItemValue((ArrayMap) list.get(1 + k * 3));
								String y = ArriveAlertDetailActivity.getItemValue((ArrayMap) list.get(2 + k * 3));
								activity.selectStation(k, activity.stationName, x, y);
								activity.selectedIndex = k;
							}
						}

					return;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			UserApp.showMessage((new StringBuilder("\u51FA\u73B0\u9519\u8BEF\uFF1A")).append(exception.getMessage()).toString());
		}
	}
}
