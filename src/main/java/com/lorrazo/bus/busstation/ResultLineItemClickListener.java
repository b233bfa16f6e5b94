package com.lorrazo.bus.busstation;

import android.content.Context;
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

    /**
     * The position indexes lineItems. That list must be the same one the adapter was built from.
     */
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        Map map = (Map)activity.lineItems.get(i);
        BusStationResultController busstationresultcontroller = activity.controller;
        String s = busstationresultcontroller.cityName;
        String s1 = (String)map.get("lineName");
        UserApp.getInstance();
        BusStationResultActivity busstationresultactivity = busstationresultcontroller.activity;
        StringBuilder stringbuilder = new StringBuilder("act://busline_result/?QueryBusName=");
        String s2 = ValueEncoder.urlEncode(s1);
        String s3 = stringbuilder.append(s2).append("&QueryCityName=").toString();
        String s4 = ValueEncoder.urlEncode(s);
        String s5 = (new StringBuilder(String.valueOf(s3))).append(s4).append("&QueryOptions=[NOHIST]").toString();
        // The direction is always 0.
        String s6 = "&QueryBusDir=".concat("0");
        String s7 = (new StringBuilder(String.valueOf(s5))).append(s6).toString() + "&stationName=" + ValueEncoder.urlEncode(busstationresultcontroller.stationName);
        Context context = busstationresultactivity;
        String s8 = s7;
        UserApp.openActUrl(context, s8);
    }
}
