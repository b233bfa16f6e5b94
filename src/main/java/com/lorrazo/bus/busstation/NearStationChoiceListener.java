/*
 * Acts on an item picked from the near-station menu by comparing its label with the two fixed
 * option labels that NearStationClickListener offers.
 */
package com.lorrazo.bus.busstation;

import android.content.Intent;

import com.lorrazo.common.helpers.HelperConfig;
import com.lorrazo.maps.objmap.LocationHelper;
import com.lorrazo.maps.objmap.SelectMapPointActivity;

final class NearStationChoiceListener
    implements HelperConfig.ItemSelectListener
{

    final BusStationQueryPresenter helper;

    NearStationChoiceListener(BusStationQueryPresenter busstationquerypresenter)
    {
        helper = busstationquerypresenter;
    }

    public final void onItemSelected(HelperConfig.Item item)
    {
        // A null item does nothing. The first label requests the device location, the second opens
        // map point selection, and any other label is a station name that is queried directly.
        if(item != null)
            if(item.getLabel().equals("\u4F7F\u7528\u6211\u7684\u4F4D\u7F6E\u9644\u8FD1"))
            {
                LocationHelper.requestLocation(helper.activity, new NearStationLocationListener(helper));
            } else
            if(item.getLabel().equals("\u4ECE\u5730\u56FE\u4E0A\u9009\u53D6\u9644\u8FD1"))
            {
                Intent intent = new Intent(helper.activity, SelectMapPointActivity.class);
                intent.putExtra("title", "\u9009\u62E9\u5730\u70B9");
                // The picked point comes back through the activity's onActivityResult under
                // request code 3001.
                helper.activity.startActivityForResult(intent, 3001);
            } else
            {
                helper.activity.queryStation(item.getLabel());
            }
    }
}
