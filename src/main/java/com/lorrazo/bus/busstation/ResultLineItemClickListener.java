/*
 * Opens the bus line result screen for a line tapped in the station result list.
 */
package com.lorrazo.bus.busstation;

import android.view.View;
import android.widget.AdapterView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;

import java.util.Map;

final class ResultLineItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final BusStationResultActivity activity;

    ResultLineItemClickListener(BusStationResultActivity busstationresultactivity)
    {
        activity = busstationresultactivity;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // Position i indexes lineItems, the same list the adapter was built from, so rows and maps
        // stay aligned.
        Map map = (Map)activity.lineItems.get(i);
        BusStationResultController controller = activity.controller;
        String lineName = (String)map.get("lineName");
        // The direction is fixed at 0. The line name, the controller's city and the station name
        // are each URL-encoded.
        String url = "act://busline_result/?QueryBusName=" + ValueEncoder.urlEncode(lineName) + "&QueryCityName="
                + ValueEncoder.urlEncode(controller.cityName) + "&QueryOptions=[NOHIST]&QueryBusDir=0"
                + "&stationName=" + ValueEncoder.urlEncode(controller.stationName);
        UserApp.openActUrl(controller.activity, url);
    }
}
