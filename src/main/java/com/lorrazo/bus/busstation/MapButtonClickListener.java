/*
 * Starts adding a bus bell for the result station: it decodes the stored coordinates and hands
 * them to a CoordinateConverter, whose callback opens the bell page.
 */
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
        // Only xCoord is checked for presence. A missing or empty value shows a toast and stops
        // there, while yCoord is decoded as it is.
        if(activity.controller.result.xCoord == null || activity.controller.result.xCoord.length() == 0)
        {
            UserApp.showToast("\u672A\u627E\u5230\u7AD9\u70B9\u4F4D\u7F6E\u4FE1\u606F");
        } else
        {
            double x = TypeUtil.toDouble(EncodeHelper.decode(activity.controller.result.xCoord));
            double y = TypeUtil.toDouble(EncodeHelper.decode(activity.controller.result.yCoord));
            CoordinateConverter converter = new CoordinateConverter();
            // The callback keeps the decoded x and y because the converter passes back only the
            // converted pair.
            converter.convert(activity, x, y, new StationLocationCallback(activity, x, y));
        }
    }
}
