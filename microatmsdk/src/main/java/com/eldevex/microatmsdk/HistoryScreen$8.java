package com.eldevex.microatmsdk;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class HistoryScreen$8 implements DatePickerDialog.OnDateSetListener {
    final boolean isStartDate;

    final MATMHistoryScreen screen;

    HistoryScreen$8(MATMHistoryScreen screen, boolean isStartDate) {
        this.screen = screen;
        this.isStartDate = isStartDate;
    }

    /**
     * Writes the picked date into either the start or the end field as day-month-year. Nothing is
     * zero-padded.
     */
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(dayOfMonth);
        stringBuilder.append("-");
        // DatePicker months start at 0, so 1 is added.
        stringBuilder.append(month + 1);
        stringBuilder.append("-");
        stringBuilder.append(year);
        String date = stringBuilder.toString();
        if (this.isStartDate) {
            this.screen.fromDateView.setText(date);
            this.screen.fromDate = date;
        } else {
            this.screen.toDateView.setText(date);
            this.screen.toDate = date;
        }
    }
}
