package com.eldevex.microatmsdk;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class HistoryScreen$8 implements DatePickerDialog.OnDateSetListener {
    final boolean isStartDate;

    final HistoryScreen screen;

    HistoryScreen$8(HistoryScreen screen, boolean isStartDate) {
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
            this.screen.startDateText.setText(date);
            this.screen.startDate = date;
        } else {
            this.screen.endDateText.setText(date);
            this.screen.endDate = date;
        }
    }
}
