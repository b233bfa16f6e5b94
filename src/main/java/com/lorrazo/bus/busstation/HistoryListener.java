/*
 * Connects the history helper's callbacks to the presenter. Recalling entry i re-runs the query
 * text stored at that index; reloading empties the history list and clears the query text before
 * the presenter refreshes.
 */
package com.lorrazo.bus.busstation;

import com.lorrazo.ba.util.helpers.QueryHistoryHelper;

final class HistoryListener
    implements QueryHistoryHelper.HistoryCallback
{

    final BusStationQueryPresenter helper;

    HistoryListener(BusStationQueryPresenter busstationquerypresenter)
    {
        helper = busstationquerypresenter;
    }

    public final void onRecallHistory(int i)
    {
        helper.query(helper.historyHelper.history.get(i).getQueryText());
    }

    public final void onReloadHistory()
    {
        helper.historyHelper.history.clear();
        helper.queryText = "";
        helper.refreshHistory();
    }
}
