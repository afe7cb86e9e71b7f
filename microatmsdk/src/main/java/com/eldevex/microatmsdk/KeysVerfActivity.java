/*
 * Sends the key verification request received from the previous screen to the server and, when the
 * server accepts it, moves on to EmvAidParamsActivity with the same extras. onCreate reads the
 * extras, including the serialized KeyVerReqModel under REQ_MODEL, and immediately starts
 * KeyVerificationTask. The task clears AppState.errorMessage and posts the model as JSON. It sets
 * that message on a false status, a null response or stream, or an exception. onPostExecute then
 * calls showAlert, which either shows the message and keeps the user here or lets the task forward
 * and finish.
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
import com.eldevex.microatmsdk.data.GeneralResponse;
import com.eldevex.microatmsdk.data.KeyVerReqModel;
import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;

import java.io.InputStream;

import garteto.AppState;
import garteto.HttpClient;
import garteto.MessageDialog;

/**
 * Keys Verification
 * 
 */
public class KeysVerfActivity extends Activity {

	/**
	 * This activity, used by the task for the progress dialog, the network call, parsing and the
	 * next intent.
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
	 * Serializes the request model into the JSON body.
	 */
	private Gson gson = new Gson();

	// key verification request parameters
	private KeyVerReqModel keyVerReqModel;

	// alert dialog
	private MessageDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.microatm_keyinjection_screen);
		context = this;
		Utils.logD("onCreate");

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
			type = intent.getIntExtra("TYPE", Constants.CASH_WITHDRAWAL);
			// Stays null if the extra is missing or there is no intent; the value is passed to the
			// task as it is.
			keyVerReqModel = (KeyVerReqModel) intent
					.getSerializableExtra("REQ_MODEL");
		}

		progressBar = findViewById(R.id.progress_bar);

		statusText = findViewById(R.id.tv_status);
		statusText
				.setText("Keys Verification");

		statusUpdateText = findViewById(R.id.tv_status_update);

		// execute runs onPreExecute right away on this thread, so context must already be set
		// above.
		new KeyVerificationTask().execute(keyVerReqModel);

	}

	/**
	 * display alert if alert message is set
	 * 
	 * @return true if no alert was shown
	 */
	private boolean showAlert() {
		try {
			if (!isFinishing()) {
				if (AppState.errorMessage != null
						&& AppState.errorMessage.length() > 0) {
					alertDialog = new MessageDialog(
							KeysVerfActivity.this,
							AppState.errorMessage, true);
					alertDialog
							.setTitle(getString(R.string.alert_dialog_title));
					alertDialog.setCancelable(false);
					// Cleared before showing, so a later task does not report the message again.
					AppState.errorMessage = "";
					Utils.dismissProgressDialog();
					alertDialog.show();

					// Returning false keeps onPostExecute from forwarding, and the screen stays
					// behind the non-cancelable dialog.
					return false;
				}
			}
		} catch (Exception e) {
			Utils.logE(e.toString());
		}
		return true;
	}

	/**
	 * class for key verification thread
	 * 
	 */
	public final class KeyVerificationTask extends
			AsyncTask<KeyVerReqModel, Object, Object> {
		@Override
		protected void onPreExecute() {

			// Clears any leftover message, so only this request's errors cause the alert.
			AppState.errorMessage = "";
			if (!isFinishing()) {
				Utils.dismissProgressDialog();
				Utils.getProgressDialog(context);
			}

		}

		@Override
		protected Object doInBackground(KeyVerReqModel... model) {

			try {

				KeyVerReqModel requestModel = model[0];

				String jsonData = gson.toJson(requestModel);

				// fetching url for key verification from data layer
				String urlString = EldeVexUtils.getKeyVerUrl();

				// If either check fails, nothing is sent and no message is set, so onPostExecute
				// forwards as if verification passed.
				if (Utils.isValidString(urlString)) {
					if (Utils.isValidString(jsonData)) {
		
						InputStream stream = HttpClient.openPostStream(urlString, jsonData, context, imei, superMerchantId);
						
						if (stream != null)
			            {
			            	Utils.isGzipEnabled(context);
							GeneralResponse response = (GeneralResponse) Utils.parseResponse(stream,
							   		GeneralResponse.class, context);
							if (response != null) {
								Utils.logD(response.toString());
								// A true status needs no data; only a false status, a null parse
								// or a null stream sets an error.
								if (!response.isStatus()) {
									// failed response
									AppState.errorMessage = response.getMessage();
								}
							} else {
								AppState.errorMessage = getString(R.string.response_null);
							}
		
			           } else {
			        	   AppState.errorMessage = getString(R.string.response_null);
			           }
					}

				}

			} catch (Exception e) {
				// Keeps a message already set in the try instead of the exception text.
				if (!Utils.isValidString(AppState.errorMessage)) {
					AppState.errorMessage = e.toString();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (showAlert()) {

				if (!isFinishing()) {
					Utils.dismissProgressDialog();
				}

				// With FORWARD_RESULT and the finish() below, EmvAidParamsActivity's result goes
				// to whoever started this activity.
				Intent intent = new Intent(context, EmvAidParamsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				intent.putExtra("SUPER_MERCHANTID",
						superMerchantId);
				intent.putExtra("MERCHANT_USERID",
						merchantUserId);
				intent.putExtra("MERCHANT_PASSWORD",
						merchantPassword);
				intent.putExtra("MOBILE_NUMBER",
						mobileNumber);
				intent.putExtra("AMOUNT", amount);
				intent.putExtra("AMOUNT_EDITABLE",
						amountEditable);
				intent.putExtra("REMARKS", remarks);
				intent.putExtra("TXN_ID", txnId);
				intent.putExtra("IMEI", imei);
				intent.putExtra("LATITUDE", latitude);
				intent.putExtra("LONGITUDE", longitude);
				// REQ_MODEL is not forwarded; only the shared transaction extras go on.
				intent.putExtra("TYPE", type);
				startActivity(intent);
				finish();

			}
			super.onPostExecute(result);
		}

	}
}
