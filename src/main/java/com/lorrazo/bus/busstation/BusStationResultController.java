package com.lorrazo.bus.busstation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.SimpleAdapter;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.R;
import com.lorrazo.bus.busline.BusLine;
import com.lorrazo.bus.common.helpers.ShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the station query off the UI thread and fills BusStationResultActivity with the result.
 */
public final class BusStationResultController
{

    public BusStationResultActivity activity;
    ProgressDialog progressDialog;
    public BusStationService service;
    public BusStationInfo result;
    public String stationName;
    public String cityName;
    public String queryType;
    public ShareHelper shareHelper;

    public BusStationResultController()
    {
        progressDialog = null;
        service = null;
        // Empty defaults mean a query started before setup passes "" rather than null.
        stationName = "";
        cityName = "";
        queryType = "";
        shareHelper = new ShareHelper();
    }

    /**
     * Clearing the reference stops onPostExecute from dismissing a dialog that is already gone.
     */
    static void onDialogDismissed(BusStationResultController busstationresultcontroller)
    {
        busstationresultcontroller.progressDialog = null;
    }

    public final void startQuery()
    {
        progressDialog = UserApp.createProgressDialog((Context) activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("\u6B63\u5728\u6267\u884C\u67E5\u8BE2...");
        // The dialog cannot be cancelled. Back presses reach ResultBackKeyListener, which cancels
        // the service.
        progressDialog.setCancelable(false);
        ResultBackKeyListener resultbackkeylistener = new ResultBackKeyListener(this);
        progressDialog.setOnKeyListener(resultbackkeylistener);
        ResultDismissListener resultdismisslistener = new ResultDismissListener(this);
        progressDialog.setOnDismissListener(resultdismisslistener);
        UserApp.showDialog(progressDialog);
        // The order is city, station, type, matching how runQuery passes them to service.query.
        String as[] = new String[3];
        as[0] = cityName;
        as[1] = stationName;
        as[2] = queryType;
        new QueryTask().execute(as);
    }

    final class QueryTask extends AsyncTask<String, Integer, Object>
    {

        protected final Object doInBackground(String... as)
        {
            return runQuery(as);
        }

        /**
         * Any Throwable becomes the task's result, so every failure is reported on the UI thread
         * in onPostExecute.
         */
        private Object runQuery(String... as)
        {
            Object obj;
            try
            {
                obj = service.query(as[0], as[1], as[2]);
            }
            catch(Throwable throwable)
            {
                obj = throwable;
            }
            return obj;
        }

        protected final void onPostExecute(Object obj)
        {
            // The dialog closes before any result handling, whether the query succeeded, failed or
            // was cancelled.
            if(progressDialog != null && progressDialog.isShowing())
                UserApp.dismissDialog((DialogInterface) progressDialog);
            // result changes only on success. A failure keeps the previous value.
            if(obj instanceof BusStationInfo)
                result = (BusStationInfo)obj;
            if(activity != null)
            {
                BusStationResultActivity busstationresultactivity = activity;
                Object obj1 = obj;
                // Cancellation is checked first, so it shows its own message instead of being
                // handled as an error. A cancelled query leaves the activity open, while an error
                // closes it.
                if(UserApp.isCancelledResult(obj1))
                    UserApp.showMessage(busstationresultactivity, "\u67E5\u8BE2\u88AB\u4E2D\u6B62");
                else
                if(obj1 instanceof Throwable)
                {
                    Object obj2 = obj1;
                    UserApp.showMessage(busstationresultactivity, ((Throwable) (obj2)).getMessage());
                    busstationresultactivity.finish();
                } else
                {
                    BusStationInfo busstationinfo = (BusStationInfo)obj1;
                    if(busstationinfo != null)
                    {
                        // The bell view is visible (0) only when the station has an x coordinate
                        // and the bell config is exactly "1". Otherwise it is gone (8).
                        if(busstationinfo.xCoord != null && busstationinfo.xCoord.length() != 0 && "1".equals(UserApp.getInstance().getConfigValue("APP_SETTINGS.ENABLE_BUS_BELL")))
                            busstationresultactivity.bellView.setVisibility(0);
                        else
                            busstationresultactivity.bellView.setVisibility(8);
                        busstationresultactivity.stationNameView.setText(busstationinfo.stationName);
                        busstationresultactivity.stationNameView.setFocusable(true);
                        busstationresultactivity.passInfoView.setText(Html.fromHtml((new StringBuilder("\u7ECF\u8FC7<font color=#0089BB>")).append(busstationinfo.stationName).append("</font>\u7AD9\u5171\u6709<font color=#0C82AC>").append(busstationinfo.lines.size()).append("</font>\u6761\u7EBF\u8DEF\u53EF\u4F9B\u53C2\u8003").toString()));
                        // A fresh list replaces the old one each time. Click positions always
                        // refer to the latest result.
                        busstationresultactivity.lineItems = new ArrayList();
                        StringBuffer stringbuffer = new StringBuffer();
                        for(BusLine busline : busstationinfo.lines)
                        {
                            Map hashmap = new HashMap();
                            hashmap.put("lineName", busline.lineName);
                            hashmap.put("lineKey", busline.lineKey);
                            // One buffer is reused for every line, so it is cleared first.
                            stringbuffer.delete(0, stringbuffer.length());
                            // Non-empty times need at least two characters. The two halves rejoin
                            // unchanged, so "0630" and "2200" give "0630--2200".
                            if(busline.firstTime != null && !"".equals(busline.firstTime))
                                stringbuffer.append((new StringBuilder(String.valueOf(busline.firstTime.substring(0, 2)))).append(busline.firstTime.substring(2)).toString());
                            if(busline.lastTime != null && !"".equals(busline.lastTime))
                                stringbuffer.append((new StringBuilder("--")).append(busline.lastTime.substring(0, 2)).append(busline.lastTime.substring(2)).toString());
                            hashmap.put("startStation", busline.startStation);
                            hashmap.put("endStation", busline.endStation);
                            hashmap.put("timePeriod", stringbuffer.toString());
                            String s = "";
                            // A null, empty or "0" price counts as unknown. If there is a ticket
                            // description, it replaces the unknown-price text.
                            if(busline.price == null || "".equals(busline.price) || "0".equals(busline.price))
                            {
                                String s2 = busline.ticketDesc;
                                String s3 = "\u7968\u4EF7\uFF1A\u672A\u77E5";
                                String s1 = s3;
                                if(s2 != null && busline.ticketDesc.length() > 0)
                                {
                                    StringBuilder stringbuilder4 = (new StringBuilder("\u552E\u7968\u65B9\u5F0F\uFF1A")).append(busline.ticketDesc);
                                    s1 = stringbuilder4.toString();
                                }
                                hashmap.put("describ", s1);
                            } else
                            {
                                // A known price is followed by the ticket description in
                                // parentheses, when there is one.
                                if(busline.ticketDesc != null && busline.ticketDesc.length() > 0)
                                {
                                    StringBuilder stringbuilder2 = (new StringBuilder("(")).append(busline.ticketDesc).append(")");
                                    s = stringbuilder2.toString();
                                }
                                StringBuilder stringbuilder3 = (new StringBuilder("\u7968\u4EF7\uFF1A")).append(busline.price).append("\u5143");
                                String s4 = s;
                                String s5 = stringbuilder3.append(s4).toString();
                                hashmap.put("describ", s5);
                            }
                            busstationresultactivity.lineItems.add(hashmap);
                        }
                        // The keys and view ids pair up by position, so both arrays must stay the
                        // same length and order.
                        SimpleAdapter simpleadapter = new SimpleAdapter(busstationresultactivity, busstationresultactivity.lineItems, R.layout.station_line_item, new String[] {
                            "lineName", "lineKey", "startStation", "endStation", "timePeriod", "describ"
                        }, new int[] {
                            R.id.line_name, R.id.line_key, R.id.start_station, R.id.end_station, R.id.time_period, R.id.line_describ
                        });
                        busstationresultactivity.lineListView.setAdapter(simpleadapter);
                    }
                }
            }
        }
    }
}
