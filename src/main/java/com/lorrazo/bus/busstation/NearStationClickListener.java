/*
 * Opens the station choice menu for the app's current city when the button is pressed;
 * NearStationChoiceListener receives the pick.
 */
package com.lorrazo.bus.busstation;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.common.helpers.HelperConfig;

final class NearStationClickListener implements android.view.View.OnClickListener
{

    final BusStationQueryActivity activity;

    NearStationClickListener(BusStationQueryActivity busstationqueryactivity)
    {
        activity = busstationqueryactivity;
    }

    public final void onClick(View view)
    {
        BusStationQueryPresenter helper = activity.presenter;
        HelperConfig.ItemSelectListener listener = new NearStationChoiceListener(helper);
        String choices[];
        // The two location options are passed only when the config value
        // APP_SETTINGS.CAN_USE_NEAR_STATION is exactly "1"; otherwise null is passed in their
        // place.
        if("1".equals(UserApp.getInstance().getConfigValue("APP_SETTINGS.CAN_USE_NEAR_STATION")))
        {
            choices = (new String[] {
                "\u4F7F\u7528\u6211\u7684\u4F4D\u7F6E\u9644\u8FD1", "\u4ECE\u5730\u56FE\u4E0A\u9009\u53D6\u9644\u8FD1"
            });
        } else
        {
            choices = null;
        }
        HelperConfig.show(helper.activity, null, "BUSSTATION", UserApp.getInstance().getCityName(), listener, choices);
    }
}
