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

    /**
     * The title is always the station name, whatever the index.
     */
    public final String getTitle(int i)
    {
        String s = controller.stationName;
        return s;
    }

    /**
     * Index 1 gives four lines: city, station, x and y. With no result, the coordinate lines are
     * empty, so the shape stays the same.
     */
    public final String getContent(int i)
    {
        String s;
        if(i == 1)
        {
            if(controller.result != null)
            {
                StringBuilder stringbuilder = new StringBuilder(String.valueOf(controller.cityName));
                s = stringbuilder.append("\n").append(controller.stationName).append("\n").append(controller.result.xCoord).append("\n").append(controller.result.yCoord).toString();
            } else
            {
                StringBuilder stringbuilder1 = (new StringBuilder(String.valueOf(controller.cityName))).append("\n");
                s = stringbuilder1.append(controller.stationName).append("\n\n").toString();
            }
        } else
        {
            // Any other index gives two lines: city and station.
            StringBuilder stringbuilder2 = new StringBuilder(String.valueOf(controller.cityName));
            s = stringbuilder2.append("\n").append(controller.stationName).toString();
        }
        return s;
    }

    public final String getRouteText()
    {
        String obj;
        if(controller.result == null)
        {
            obj = null;
        } else
        {
            BusStationInfo busstationinfo = controller.result;
            StringBuilder stringbuilder = (new StringBuilder(String.valueOf(busstationinfo.stationName))).append(" \u9014\u7ECF\u7EBF\u8DEF: ");
            String s = stringbuilder.toString();
            // Null lines produce only the station name and label.
            if(busstationinfo.lines != null)
            {
                int i = 0;
                while(i < busstationinfo.lines.size()) 
                {
                    BusLine busline = (BusLine)busstationinfo.lines.get(i);
                    if(i > 0)
                    {
                        StringBuilder stringbuilder3 = (new StringBuilder(String.valueOf(s))).append(",");
                        s = stringbuilder3.toString();
                    }
                    StringBuilder stringbuilder4 = (new StringBuilder(String.valueOf(s))).append(busline.lineName);
                    s = stringbuilder4.toString();
                    i++;
                }
            }
            UserApp.getInstance();
            obj = UserApp.formatShareText(s);
        }
        return obj;
    }

    public final int getShareType()
    {
        return 2;
    }

    /**
     * Index 1 pairs with the coordinate content from getContent. Every other index uses
     * BUSSTATION.
     */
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
