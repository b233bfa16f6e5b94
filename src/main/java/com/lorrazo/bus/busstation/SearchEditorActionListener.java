/*
 * Runs a station search when an editor action fires in the search box.
 */
package com.lorrazo.bus.busstation;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;

final class SearchEditorActionListener
    implements android.widget.TextView.OnEditorActionListener
{

    final BusStationQueryActivity activity;

    SearchEditorActionListener(BusStationQueryActivity busstationqueryactivity)
    {
        activity = busstationqueryactivity;
    }

    /**
     * Runs for every editor action, whatever the action id; of a key's events only the key down.
     */
    public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        if (keyevent != null && keyevent.getAction() != KeyEvent.ACTION_DOWN)
            return false;
        // The soft keyboard is hidden before the query so it does not cover the results.
        InputMethodManager inputmethodmanager = (InputMethodManager)activity.getSystemService("input_method");
        View view = activity.searchInput;
        inputmethodmanager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Searches the app's current city with the box text as typed. Returning false leaves the
        // event unconsumed, so default editor handling still runs.
        activity.presenter.query(UserApp.getInstance().getCityName(), activity.searchInput.getText().toString());
        return false;
    }
}
