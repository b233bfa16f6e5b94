package com.lorrazo.bus.busstation;

import android.view.View;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.EncodeHelper;
import com.lorrazo.maps.objmap.CoordinateConverter;

final class MapButtonClickListener
    implements android.view.View.OnClickListener
{

    final BusStationResultActivity activity;

    MapButtonClickListener(BusStationResultActivity busstationresultactivity)
    {
        activity = busstationresultactivity;
    }

    public final void onClick(View view)
    {
        BusStationResultActivity busstationresultactivity = activity;
        // An x coordinate that is null or empty counts as "no position" and shows a message
        // instead.
        if(busstationresultactivity.controller.result.xCoord == null || busstationresultactivity.controller.result.xCoord.length() == 0)
        {
            UserApp.showToast("\u672A\u627E\u5230\u7AD9\u70B9\u4F4D\u7F6E\u4FE1\u606F");
        } else
        {
            // The stored coordinates are encoded. They are decoded and parsed to doubles before
            // conversion.
            String s1 = EncodeHelper.decode(busstationresultactivity.controller.result.xCoord);
            String s2 = EncodeHelper.decode(busstationresultactivity.controller.result.yCoord);
            double d = TypeUtil.toDouble(s1);
            double d1 = TypeUtil.toDouble(s2);
            // The callback keeps the original values, because it needs them to work out the
            // converter's offset.
            StationLocationCallback stationlocationcallback = new StationLocationCallback(busstationresultactivity, d, d1);
            CoordinateConverter converter = new CoordinateConverter();
            converter.convert(busstationresultactivity, d, d1, stationlocationcallback);
        }
    }
}
