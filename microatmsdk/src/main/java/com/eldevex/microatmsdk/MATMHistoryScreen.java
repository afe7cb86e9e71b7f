/*
 * Collects a from date and a to date through date dialogs, fetches the reader's transactions for
 * that range and shows one text line per transaction. Tapping a date view opens a DatePickerDialog
 * whose listener writes the picked day into fromDate or toDate and the matching TextView. The
 * fetch button checks that both dates are set and ordered before running HistoryTask. HistoryTask
 * builds the URL from the dates, the stored TOKEN preference and the serial number, then parses an
 * array of MicroAtmTransactionPrintModel and rebuilds the list. Failures travel from the
 * background step to onPostExecute in AppState.errorMessage.
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevex.microatmsdk.data.EldeVexUtils;
import com.eldevex.microatmsdk.data.MicroAtmTransactionPrintModel;
import com.eldevex.microatmsdk.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import garteto.AppState;
import garteto.HttpClient;
import garteto.MessageDialog;
import garteto.PrefsStore;

/**
 * Lists the micro ATM transactions of a reader between two picked dates. The host starts it with
 * SUPER_MERCHANTID, IMEI and the MPOS_SERIAL_NUMBER the SDK returned after a transaction.
 */
public class MATMHistoryScreen extends Activity {

    private Context context;
    /**
     * Read once from the launching intent and used only in the history request; each is null when
     * its extra is absent.
     */
    private String superMerchantId, imei, mposSerialNumber;
    // written by MatmHistoryDateListener
    TextView fromDateView, toDateView;
    /**
     * Day-month-year strings without zero padding; both stay null until a date is picked, which
     * fetchHistory checks before any request.
     */
    String fromDate, toDate;
    private ListView historyList;
    /**
     * Reused across fetches: cleared and refilled each time, then wrapped in a new adapter.
     */
    private List<String> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microatm_history_screen);
        context = this;

        Intent intent = getIntent();
        if (intent != null) {
            superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
            imei = intent.getStringExtra("IMEI");
            mposSerialNumber = intent.getStringExtra("MPOS_SERIAL_NUMBER");
        }

        fromDateView = findViewById(R.id.tv_from_date);
        toDateView = findViewById(R.id.tv_to_date);
        historyList = findViewById(R.id.lv_history);
        fromDateView.setOnClickListener(v -> pickDate(true));
        toDateView.setOnClickListener(v -> pickDate(false));
        findViewById(R.id.btn_fetch_history).setOnClickListener(v -> fetchHistory());
    }

    private void pickDate(boolean isFromDate) {
        // The dialog always opens on today's date, not on the date picked before.
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(context, new MatmHistoryDateListener(this, isFromDate),
                today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void fetchHistory() {
        if (!Utils.isValidString(fromDate) || !Utils.isValidString(toDate)) {
            Utils.showToast(context, getString(R.string.select_dates));
        } else if (!Utils.isBefore(fromDate, toDate)) {
            Utils.showToast(context, getString(R.string.invalid_date_range));
        } else {
            new HistoryTask().execute();
        }
    }

    final class HistoryTask extends AsyncTask<Object, Object, MicroAtmTransactionPrintModel[]> {

        @Override
        protected void onPreExecute() {
            // Cleared so that a message left over from an earlier screen is not shown as this
            // fetch's failure.
            AppState.errorMessage = "";
            Utils.dismissProgressDialog();
            Utils.getProgressDialog(context);
        }

        @Override
        protected MicroAtmTransactionPrintModel[] doInBackground(Object... params) {
            try {
                // the token HttpClient keeps from the login is the history's auth key
                String authKey = new PrefsStore(context).prefs.get("TOKEN");
                // The two dates are joined with a slash into a single argument for
                // getMicroAtmHistoryUrl.
                String url = EldeVexUtils.getMicroAtmHistoryUrl(fromDate + "/" + toDate, authKey,
                        mposSerialNumber);
                InputStream stream = HttpClient.openGetStream(url, context, imei, superMerchantId);
                if (stream != null) {
                    return (MicroAtmTransactionPrintModel[]) Utils.parseResponse(stream,
                            MicroAtmTransactionPrintModel[].class, context);
                } else if (!Utils.isValidString(AppState.errorMessage)) {
                    AppState.errorMessage = getString(R.string.response_null);
                }
            } catch (Exception e) {
                if (!Utils.isValidString(AppState.errorMessage)) {
                    AppState.errorMessage = e.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(MicroAtmTransactionPrintModel[] history) {
            Utils.dismissProgressDialog();
            // A pending message wins: the dialog is shown and the list keeps its old rows. A null
            // result with no message clears the list instead.
            if (Utils.isValidString(AppState.errorMessage)) {
                MessageDialog dialog = new MessageDialog(MATMHistoryScreen.this, AppState.errorMessage, true);
                dialog.setTitle(getString(R.string.alert_dialog_title));
                dialog.setCancelable(false);
                AppState.errorMessage = "";
                dialog.show();
                return;
            }
            rows.clear();
            if (history != null) {
                for (MicroAtmTransactionPrintModel txn : history) {
                    // Each row has four fields separated by two spaces: request time, transaction
                    // type, the amount formatted by Utils.getFormattedPrice, and "RRN " followed
                    // by the bank RRN.
                    rows.add(txn.getRequestTransactionTime() + "  " + txn.getTransactionType() + "  "
                            + Utils.getFormattedPrice(txn.getTransactionAmount()) + "  RRN "
                            + txn.getBankRRN());
                }
            }
            historyList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        }
    }

    /**
     * Writes straight into the screen's package-visible date fields, which is why fromDateView,
     * toDateView, fromDate and toDate are not private.
     */
    static final class DateSetListener implements DatePickerDialog.OnDateSetListener {
        final boolean isStartDate;

        final MATMHistoryScreen screen;

        DateSetListener(MATMHistoryScreen screen, boolean isStartDate) {
            this.screen = screen;
            this.isStartDate = isStartDate;
        }

        /**
         * Writes the picked date into either the start or the end field as day-month-year. Nothing
         * is zero-padded.
         */
        public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            StringBuilder stringBuilder = new StringBuilder();
            // Example: dayOfMonth 7 with month 0 and year Y gives "7-1-Y".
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
}
