/*
 * Stores a date chosen in a date picker dialog on the history screen, as either its from date or
 * its to date, in both the visible field and the backing string.
 */
package com.eldevex.microatmsdk;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class MatmHistoryDateListener implements DatePickerDialog.OnDateSetListener {
    final MATMHistoryScreen screen;

    final boolean isFromDate;


    MatmHistoryDateListener(MATMHistoryScreen matmHistoryScreen, boolean isFromDate) {
        this.screen = matmHistoryScreen;

        this.isFromDate = isFromDate;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int monthOfYear,
            int dayOfMonth) {
        // The picker's month is zero-based, hence the +1, and nothing is zero-padded, so day 5
        // with month index 2 gives "5-3-" followed by the year.
        String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        if (isFromDate) {
            this.screen.fromDateView.setText(date);
            this.screen.fromDate = date;
        } else {
            this.screen.toDateView.setText(date);
            this.screen.toDate = date;
        }
    }

}
