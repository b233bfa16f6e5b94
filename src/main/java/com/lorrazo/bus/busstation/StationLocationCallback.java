/*
 * Receives the converter's result for a station point and opens the bus bell add page for it; a
 * conversion error shows an alert instead.
 */
package com.lorrazo.bus.busstation;


import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;
import com.lorrazo.maps.objmap.CoordinateConverter;

final class StationLocationCallback
    implements CoordinateConverter.Callback
{

    final BusStationResultActivity activity;
    /**
     * The decoded input point, kept because onConverted receives only the converted pair.
     */
    private final double stationX;
    private final double stationY;

    StationLocationCallback(BusStationResultActivity busstationresultactivity, double d, double d1)
    {
        activity = busstationresultactivity;
        stationX = d;
        stationY = d1;
    }

    public final void onError(String error)
    {
        UserApp.showAlert(activity, "\u83B7\u53D6\u5750\u6807\u51FA\u9519", error);
    }

    public final void onConverted(double x, double y)
    {
        // Undo the converter's offset to get the station's original coordinates
        double offsetX = x - stationX;
        // The URL coordinates are the input point shifted by the opposite of the converter's
        // shift: stationX 100 and converted x 100.5 give offsetX 0.5 and bell_station_x 99.5.
        double offsetY = y - stationY;
        // Only the station name is encoded; the coordinates are appended as plain double text.
        String url = "app://busbell/?action=add&from=busstation&bell_id=0&bell_station_name=" + ValueEncoder.encode(activity.controller.stationName)
                + "&bell_station_x=" + (stationX - offsetX) + "&bell_station_y=" + (stationY - offsetY);
        UserApp.openUrl(activity, null, url);
    }
}
