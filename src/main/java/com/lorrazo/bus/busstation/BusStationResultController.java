/*
 * Runs one station query off the UI thread and fills the result activity with what comes back.
 * startQuery shows a spinner dialog whose back-key and dismiss listeners point back at this
 * controller, then starts a QueryTask that passes cityName, stationName and queryType to
 * service.query in the background. onPostExecute closes the dialog and stores any BusStationInfo
 * in result, where the share provider and map button read it. It then reports a cancellation, or
 * reports an error and finishes the activity, or builds one map per line and binds them to the
 * activity's line list. service is null after construction, so the caller assigns it and activity
 * before startQuery; a null service shows up as a caught exception.
 */
package com.lorrazo.bus.busstation;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.SimpleAdapter;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.R;
import com.lorrazo.bus.busline.BusLine;
import com.lorrazo.bus.common.helpers.ShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class BusStationResultController
{

    public BusStationResultActivity activity;
    /**
     * Non-null only while the query dialog exists; the dismiss listener resets it through
     * onDialogDismissed.
     */
    ProgressDialog progressDialog;
    public BusStationService service;
    /**
     * Set only when the query returns a BusStationInfo and null before that, so readers must cope
     * with a query that failed or has not finished.
     */
    public BusStationInfo result;
    public String stationName;
    public String cityName;
    public String queryType;
    public ShareHelper shareHelper;

    public BusStationResultController()
    {
        progressDialog = null;
        service = null;
        stationName = "";
        cityName = "";
        queryType = "";
        shareHelper = new ShareHelper();
    }

    /**
     * Called from the dialog's dismiss listener, so that onPostExecute will not try to dismiss a
     * dialog that is already gone.
     */
    static void onDialogDismissed(BusStationResultController controller)
    {
        controller.progressDialog = null;
    }

    public final void startQuery()
    {
        progressDialog = UserApp.createProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("\u6B63\u5728\u6267\u884C\u67E5\u8BE2...");
        // Touch and the back key cannot dismiss the dialog; the key listener turns a back press
        // into service.cancel() instead.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new ResultBackKeyListener(this));
        progressDialog.setOnDismissListener(new ResultDismissListener(this));
        UserApp.showDialog(progressDialog);
        // The arguments go in the fixed order city, station, type, which runQuery reads back as
        // as[0], as[1] and as[2].
        new QueryTask().execute(cityName, stationName, queryType);
    }

    final class QueryTask extends AsyncTask<String, Integer, Object>
    {

        protected final Object doInBackground(String... as)
        {
            return runQuery(as);
        }

        private Object runQuery(String... as)
        {
            Object obj;
            try
            {
                // Any Throwable is returned as the result instead of being thrown, so
                // onPostExecute on the UI thread decides what to show.
                obj = service.query(as[0], as[1], as[2]);
            }
            catch(Throwable throwable)
            {
                obj = throwable;
            }
            return obj;
        }

        protected final void onPostExecute(Object queryResult)
        {
            if(progressDialog != null && progressDialog.isShowing())
                UserApp.dismissDialog(progressDialog);
            // Stored before the activity check, so the share and map handlers can still use it
            // when no activity is attached.
            if(queryResult instanceof BusStationInfo)
                result = (BusStationInfo)queryResult;
            if(activity != null)
            {
                // Checked first. A cancelled query only shows a message and leaves the activity
                // open, while the error branch below also finishes it.
                if(UserApp.isCancelledResult(queryResult))
                    UserApp.showMessage(activity, "\u67E5\u8BE2\u88AB\u4E2D\u6B62");
                else
                if(queryResult instanceof Throwable)
                {
                    UserApp.showMessage(activity, ((Throwable) queryResult).getMessage());
                    activity.finish();
                } else
                {
                    BusStationInfo busstationinfo = (BusStationInfo)queryResult;
                    // A null result leaves every view untouched.
                    if(busstationinfo != null)
                    {
                        // The bell view shows only when the station has a non-empty x coordinate
                        // and the config value APP_SETTINGS.ENABLE_BUS_BELL is exactly "1".
                        if(busstationinfo.xCoord != null && busstationinfo.xCoord.length() != 0 && "1".equals(UserApp.getInstance().getConfigValue("APP_SETTINGS.ENABLE_BUS_BELL")))
                            activity.bellView.setVisibility(View.VISIBLE);
                        else
                            activity.bellView.setVisibility(View.GONE);
                        activity.stationNameView.setText(busstationinfo.stationName);
                        activity.stationNameView.setFocusable(true);
                        // Built as HTML so that the station name and the line count each get their
                        // own font colour.
                        activity.passInfoView.setText(Html.fromHtml("\u7ECF\u8FC7<font color=#0089BB>" + busstationinfo.stationName + "</font>\u7AD9\u5171\u6709<font color=#0C82AC>" + busstationinfo.lines.size() + "</font>\u6761\u7EBF\u8DEF\u53EF\u4F9B\u53C2\u8003"));
                        activity.lineItems = new ArrayList();
                        // One buffer is reused for every line and is cleared at the start of each
                        // pass.
                        StringBuffer stringbuffer = new StringBuffer();
                        for(BusLine busline : busstationinfo.lines)
                        {
                            Map hashmap = new HashMap();
                            hashmap.put("lineName", busline.lineName);
                            hashmap.put("lineKey", busline.lineKey);
                            stringbuffer.delete(0, stringbuffer.length());
                            // The two substrings join back into the whole string, so each time is
                            // appended as it is: first "0630" and last "2200" give "0630--2200".
                            // Each time needs at least two characters.
                            if(busline.firstTime != null && !"".equals(busline.firstTime))
                                stringbuffer.append(busline.firstTime.substring(0, 2) + busline.firstTime.substring(2));
                            if(busline.lastTime != null && !"".equals(busline.lastTime))
                                stringbuffer.append("--" + busline.lastTime.substring(0, 2) + busline.lastTime.substring(2));
                            hashmap.put("startStation", busline.startStation);
                            hashmap.put("endStation", busline.endStation);
                            hashmap.put("timePeriod", stringbuffer.toString());
                            // A missing, empty or "0" price counts as unknown. The text then shows
                            // the ticket description if there is one, and a fixed label otherwise.
                            if(busline.price == null || "".equals(busline.price) || "0".equals(busline.price))
                            {
                                String describ = "\u7968\u4EF7\uFF1A\u672A\u77E5";
                                if(busline.ticketDesc != null && busline.ticketDesc.length() > 0)
                                    describ = "\u552E\u7968\u65B9\u5F0F\uFF1A" + busline.ticketDesc;
                                hashmap.put("describ", describ);
                            } else
                            {
                                // With a price, the text is the price followed by the ticket
                                // description in parentheses, if one exists.
                                String ticket = "";
                                if(busline.ticketDesc != null && busline.ticketDesc.length() > 0)
                                    ticket = "(" + busline.ticketDesc + ")";
                                hashmap.put("describ", "\u7968\u4EF7\uFF1A" + busline.price + "\u5143" + ticket);
                            }
                            activity.lineItems.add(hashmap);
                        }
                        // The key array and the view id array pair up by position, so a new field
                        // must be added to both in the same order.
                        SimpleAdapter simpleadapter = new SimpleAdapter(activity, activity.lineItems, R.layout.station_line_item, new String[] {
                            "lineName", "lineKey", "startStation", "endStation", "timePeriod", "describ"
                        }, new int[] {
                            R.id.line_name, R.id.line_key, R.id.start_station, R.id.end_station, R.id.time_period, R.id.line_describ
                        });
                        activity.lineListView.setAdapter(simpleadapter);
                    }
                }
            }
        }
    }
}
