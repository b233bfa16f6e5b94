/*
 * Opens the station result screen for a tapped history row.
 */
package com.lorrazo.bus.busstation;

import android.view.View;
import android.widget.AdapterView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;

final class ResultItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final BusStationQueryPresenter helper;

    ResultItemClickListener(BusStationQueryPresenter busstationquerypresenter)
    {
        helper = busstationquerypresenter;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // The row position indexes history directly, so the list must show history entries in the
        // same order.
        String stationName = helper.historyHelper.history.get(i).getQueryText();
        // Station and city are URL-encoded; the city is the app's current one, and [NOHIST] is
        // passed in QueryOptions.
        String url = "act://bussationresult/?QueryStationName=" + ValueEncoder.urlEncode(stationName) + "&QueryCityName="
                + ValueEncoder.urlEncode(UserApp.getInstance().getCityName()) + "&QueryOptions=[NOHIST]";
        UserApp.openActUrl(helper.activity, url);
    }
}
