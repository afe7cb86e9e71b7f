/*
 * Looks up the transaction limits for the requested service before card handling starts, then
 * passes every received extra on to the next screen. onCreate reads the caller's extras and
 * restores merchant data from preferences if the shared AppState copy is absent. It then starts
 * LimitsFetchTask with a request holding the merchant id and a service code chosen from the type.
 * The task posts the request as JSON, stores the returned limits in AppState.transactionLimit, and
 * reports failures through AppState.errorMessage, which showAlert reads on the UI thread. With no
 * message it forwards to SavePosTxnActivity for a purchase or SwipeCardActivity otherwise, and
 * finishes this activity.
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevex.microatmsdk.data.EldeVexUtils;
import com.eldevex.microatmsdk.data.MerchantMasterData;
import com.eldevex.microatmsdk.data.TxnLimitsReqModel;
import com.eldevex.microatmsdk.data.TxnLimitsRespModel;
import com.eldevex.microatmsdk.data.TxnLimitsResponse;
import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;

import java.io.InputStream;

import garteto.AppState;
import garteto.HttpClient;
import garteto.MessageDialog;
import garteto.PrefsStore;

/**
 * Get Limits Activity
 * 
 */
public class GetLimitsActivity extends Activity {

	/**
	 * Set to this activity in onCreate; the inner task uses it for the progress dialog, the HTTP
	 * call, response parsing and the next intent.
	 */
	private Context context;

	// progress bar for key injection
	private ProgressBar progressBar;

	// textview for status message
	private TextView statusText;

	// textview for status update message
	private TextView statusUpdateText;

	// super merchant id
	private String superMerchantId;

	// merchant's user id
	private String merchantUserId;

	// merchant's password
	private String merchantPassword;

	// mobile number entered
	private String mobileNumber;

	// amount entered
	private String amount;

	// remarks entered
	private String remarks;

	// txn id entered
	private String txnId;

	// device identification number (imei/serial number)
	private String imei;

	// whether amount is provided by merchant or not
	private boolean amountEditable = false;

	// device latitude
	private double latitude;

	// device longitude
	private double longitude;

	// type of request
	private int type;

	/**
	 * Shared by onCreate, for reading the stored merchant JSON, and by the background task, for
	 * writing the request body.
	 */
	private Gson gson = new Gson();

	// alert dialog
	private MessageDialog alertDialog;
	
	// data store
	private PrefsStore dataStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.microatm_keyinjection_screen);
		context = this;
		Utils.logD("onCreate");
		
		// Preference store that backs the MERCHANT_DATA lookup further down.
		dataStore = new PrefsStore(context);

		// reading data received from previous activity
		Intent intent = getIntent();
		if (intent != null) {
			superMerchantId = intent
					.getStringExtra("SUPER_MERCHANTID");
			merchantUserId = intent
					.getStringExtra("MERCHANT_USERID");
			merchantPassword = intent
					.getStringExtra("MERCHANT_PASSWORD");
			mobileNumber = intent
					.getStringExtra("MOBILE_NUMBER");
			// Values that Utils.isValidString rejects become empty strings, so the outgoing intent
			// carries "" instead of the raw value.
			if (!Utils.isValidString(mobileNumber)) {
				mobileNumber = "";
			}
			amount = intent.getStringExtra("AMOUNT");
			if (!Utils.isValidString(amount)) {
				amount = "";
			}
			remarks = intent
					.getStringExtra("REMARKS");
			if (!Utils.isValidString(remarks)) {
				remarks = "";
			}
			txnId = intent.getStringExtra("TXN_ID");
			imei = intent.getStringExtra("IMEI");
			amountEditable = intent.getBooleanExtra(
					"AMOUNT_EDITABLE", false);
			latitude = intent.getDoubleExtra(
					"LATITUDE", 0);
			longitude = intent.getDoubleExtra(
					"LONGITUDE", 0);
			// A missing TYPE falls back to cash withdrawal, so a caller that omits it gets the
			// "cw" limits.
			type = intent.getIntExtra("TYPE", Constants.CASH_WITHDRAWAL);

		}

		progressBar = findViewById(R.id.progress_bar);

		statusText = findViewById(R.id.tv_status);
		statusText
				.setText("Get Limits");

		statusUpdateText = findViewById(R.id.tv_status_update);

		// reading stored merchant data
		if (AppState.merchantData == null) {
			// Read only when the shared copy is empty; a parse that yields null leaves
			// AppState.merchantData unchanged, and every branch below reads its id.
			String savedData = dataStore.prefs.get("MERCHANT_DATA");
			if (Utils.isValidString(savedData)) {
				MerchantMasterData data = gson.fromJson(savedData,
						MerchantMasterData.class);
				if (data != null) {
					AppState.merchantData = data;
				}
			}
		}

		// fetch limits for the service matching the request type
		if (type != -1) {
			// Each branch builds the same request and differs only in the service code; for
			// example CASH_DEPOSIT sends "cd" and PURCHASE sends "pr". A type matching no branch
			// starts no task.
			if (type == Constants.CASH_WITHDRAWAL) {
				TxnLimitsReqModel model = new TxnLimitsReqModel();
				model.setService("cw");
				model.setMerchantId(AppState.merchantData.getId());
				new LimitsFetchTask().execute(model);
			} else if (type == Constants.CASH_DEPOSIT) {
				TxnLimitsReqModel model = new TxnLimitsReqModel();
				model.setService("cd");
				model.setMerchantId(AppState.merchantData.getId());
				new LimitsFetchTask().execute(model);
			} else if (type == Constants.BALANCE_ENQUIRY) {
				TxnLimitsReqModel model = new TxnLimitsReqModel();
				model.setService("bi");
				model.setMerchantId(AppState.merchantData.getId());
				new LimitsFetchTask().execute(model);
			} else if (type == Constants.CARD_ACTIVATION) {
				TxnLimitsReqModel model = new TxnLimitsReqModel();
				model.setService("ca");
				model.setMerchantId(AppState.merchantData.getId());
				new LimitsFetchTask().execute(model);
			} else if (type == Constants.CHANGE_PIN) {
				TxnLimitsReqModel model = new TxnLimitsReqModel();
				model.setService("pc");
				model.setMerchantId(AppState.merchantData.getId());
				new LimitsFetchTask().execute(model);
			} else if (type == Constants.PIN_RESET) {
				TxnLimitsReqModel model = new TxnLimitsReqModel();
				model.setService("rp");
				model.setMerchantId(AppState.merchantData.getId());
				new LimitsFetchTask().execute(model);
			} else if (type == Constants.MINI_STATEMENT) {
				TxnLimitsReqModel model = new TxnLimitsReqModel();
				model.setService("ms");
				model.setMerchantId(AppState.merchantData.getId());
				new LimitsFetchTask().execute(model);
			}else if(type==Constants.PURCHASE){
				// purchase
				TxnLimitsReqModel model = new TxnLimitsReqModel();
				model.setService("pr");
				model.setMerchantId(AppState.merchantData.getId());
				Utils.logD("purchase startswiper");
				new LimitsFetchTask().execute(model);
			}

		}

	}

	/**
	 * display alert if alert message is set
	 * 
	 * @return true if no alert was shown
	 */
	private boolean showAlert() {
		// Any exception while building or showing the dialog is logged and counted as no alert, so
		// the caller goes on to the next screen.
		try {
			if (!isFinishing()) {
				if (AppState.errorMessage != null
						&& AppState.errorMessage.length() > 0) {
					alertDialog = new MessageDialog(
							GetLimitsActivity.this,
							AppState.errorMessage, true);
					alertDialog
							.setTitle(getString(R.string.alert_dialog_title));
					alertDialog.setCancelable(false);
					// Cleared before showing, so a later task or screen does not report the same
					// message again.
					AppState.errorMessage = "";
					Utils.dismissProgressDialog();
					alertDialog.show();

					// False tells onPostExecute to stay on this screen behind the dialog instead
					// of forwarding.
					return false;
				}
			}
		} catch (Exception e) {
			Utils.logE(e.toString());
		}
		return true;
	}

	/**
	 * class for fetching transaction limits thread
	 * 
	 */
	public final class LimitsFetchTask extends
			AsyncTask<TxnLimitsReqModel, Object, Object> {
		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before doInBackground; clearing the shared message first means
			// only errors from this request can trigger the alert.
			AppState.errorMessage = "";
			if (!isFinishing()) {
				Utils.dismissProgressDialog();
				Utils.getProgressDialog(context);
			}

		}

		@Override
		protected Object doInBackground(TxnLimitsReqModel... model) {

			try {

				// Only the first model is used; onCreate passes exactly one per execute call.
				TxnLimitsReqModel requestModel = model[0];

				String jsonData = gson.toJson(requestModel);

				// fetching url for transaction limits from data layer
				String urlString = EldeVexUtils.getMicroAtmLimitsUrl();

				// If the URL or the JSON body fails this check, nothing is sent and no message is
				// set, so onPostExecute forwards as it does on success.
				if (Utils.isValidString(urlString)) {
					if (Utils.isValidString(jsonData)) {

						InputStream stream = HttpClient.openPostStream(urlString, jsonData, context, imei, superMerchantId);
						
						if (stream != null)
			            {
							Utils.isGzipEnabled(context);
							TxnLimitsResponse response = (TxnLimitsResponse) Utils
									.parseResponse(stream,
											TxnLimitsResponse.class, context);
							if (response != null) {
								Utils.logD(response.toString());
								// A true status with null data still counts as an error ("No
								// Limits"), so the flow stops at the alert.
								if (response.isStatus()) {
									// successful response
									// set the limits data with the response
									// data received from server
									TxnLimitsRespModel data = response.getData();
									if(data!=null){
										AppState.transactionLimit = data;
									} else {
										AppState.errorMessage = "No Limits";
									}
								} else {
									// failed response
									AppState.errorMessage = response.getMessage();
								}
							} else {
								AppState.errorMessage = getString(R.string.response_null);
							}
		
			           } else {
			                    AppState.errorMessage =getString(R.string.response_null);
			           }
					}

				}

			} catch (Exception e) {
				// A message already set inside the try takes precedence over the exception text.
				if (!Utils.isValidString(AppState.errorMessage)) {
					AppState.errorMessage = e.toString();
				}
			}
			// The return value is unused; the outcome travels through AppState.errorMessage and
			// AppState.transactionLimit.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (showAlert()) {

				if (!isFinishing()) {
					Utils.dismissProgressDialog();
				}

				Intent intent = null;
				// A purchase goes to SavePosTxnActivity instead of card swiping; every other type
				// goes to SwipeCardActivity.
				if(type==Constants.PURCHASE){
					intent = new Intent(context, SavePosTxnActivity.class);
				}else{
					intent = new Intent(context, SwipeCardActivity.class);
				}
				// With FORWARD_RESULT and the finish() below, the next activity's result is
				// delivered to whoever started this one.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				intent.putExtra(
						"SUPER_MERCHANTID",
						superMerchantId);
				intent.putExtra(
						"MERCHANT_USERID",
						merchantUserId);
				intent.putExtra(
						"MERCHANT_PASSWORD",
						merchantPassword);
				intent.putExtra(
						"MOBILE_NUMBER",
						mobileNumber);
				intent.putExtra("AMOUNT", amount);
				intent.putExtra(
						"AMOUNT_EDITABLE",
						amountEditable);
				intent.putExtra("REMARKS", remarks);
				intent.putExtra("TXN_ID", txnId);
				intent.putExtra("IMEI", imei);
				intent.putExtra("LATITUDE", latitude);
				intent.putExtra("LONGITUDE", longitude);
				// The extras read in onCreate are passed on unchanged, except that blank optional
				// text has become "".
				intent.putExtra("TYPE", type);
				startActivity(intent);
				finish();

			}
			super.onPostExecute(result);
		}

	}
}
