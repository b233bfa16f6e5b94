package com.lorrazo.bus.busstation;

import android.content.Context;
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

    /**
     * The position indexes the history list directly, so the list view must show that list in the
     * same order.
     */
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        String s = helper.historyHelper.history.get(i).getQueryText();
        UserApp.getInstance();
        BusStationQueryActivity busstationqueryactivity = helper.activity;
        StringBuilder stringbuilder = new StringBuilder("act://bussationresult/?QueryStationName=");
        String s1 = s;
        String s2 = stringbuilder.append(ValueEncoder.urlEncode(s1)).append("&QueryCityName=").toString();
        String s3 = ValueEncoder.urlEncode(UserApp.getInstance().getCityName());
        String s4 = (new StringBuilder(String.valueOf(s2))).append(s3).append("&QueryOptions=[NOHIST]").toString();
        Context context = busstationqueryactivity;
        UserApp.openActUrl(context, s4);
    }
}
