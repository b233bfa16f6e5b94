/*
 * Supplies share text for a station result, reading the controller's city, station and result
 * fresh on each call. The int argument picks the variant: 1 adds coordinates and uses channel
 * BUSCHANGE, and any other value gives only city and station with channel BUSSTATION.
 */
package com.lorrazo.bus.busstation;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.busline.BusLine;
import com.lorrazo.bus.common.helpers.ShareHelper;

final class BusStationShareProvider
    implements ShareHelper.ShareDataProvider
{

    final BusStationResultController controller;

    BusStationShareProvider(BusStationResultController busstationresultcontroller)
    {
        controller = busstationresultcontroller;
    }

    public final String getTitle(int i)
    {
        return controller.stationName;
    }

    public final String getContent(int i)
    {
        String s;
        if(i == 1)
        {
            if(controller.result != null)
            {
                // Coordinates are appended as stored in result. When result is null those two
                // lines are left empty, so the text still has four lines.
                s = controller.cityName + "\n" + controller.stationName + "\n" + controller.result.xCoord + "\n" + controller.result.yCoord;
            } else
            {
                s = controller.cityName + "\n" + controller.stationName + "\n\n";
            }
        } else
        {
            s = controller.cityName + "\n" + controller.stationName;
        }
        return s;
    }

    public final String getRouteText()
    {
        String text;
        // Without a result there is no route text, and null is returned.
        if(controller.result == null)
        {
            text = null;
        } else
        {
            BusStationInfo busstationinfo = controller.result;
            String s = busstationinfo.stationName + " \u9014\u7ECF\u7EBF\u8DEF: ";
            if(busstationinfo.lines != null)
            {
                int i = 0;
                while(i < busstationinfo.lines.size()) 
                {
                    BusLine busline = (BusLine)busstationinfo.lines.get(i);
                    if(i > 0)
                        s += ",";
                    s += busline.lineName;
                    i++;
                }
            }
            text = UserApp.formatShareText(s);
        }
        return text;
    }

    public final int getShareType()
    {
        return 2;
    }

    public final String getChannel(int i)
    {
        String s;
        if(i == 1)
            s = "BUSCHANGE";
        else
            s = "BUSSTATION";
        return s;
    }
}
