/*
 * Forwards the query dialog's dismissal to BusStationQueryPresenter.onDialogDismissed, so the
 * presenter learns the dialog is gone.
 */
package com.lorrazo.bus.busstation;

import android.content.DialogInterface;

final class QueryDismissListener
    implements android.content.DialogInterface.OnDismissListener
{

    final BusStationQueryPresenter helper;

    QueryDismissListener(BusStationQueryPresenter busstationquerypresenter)
    {
        helper = busstationquerypresenter;
    }

    public final void onDismiss(DialogInterface dialoginterface)
    {
        BusStationQueryPresenter.onDialogDismissed(helper);
    }
}
