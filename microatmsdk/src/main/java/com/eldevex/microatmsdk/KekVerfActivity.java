/*
 * Reports the reader's KEK load status to the server and then either shows an error or continues
 * to GetKeysActivity. onCreate reads the extras and the REQ_MODEL request model, then starts
 * KekVerificationTask immediately. The task serializes the model with Gson and posts it on a
 * background thread, leaving any failure in the shared AppState.errorMessage. onPostExecute lets
 * showAlert decide from that field alone whether to stop or move on.
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.eldevex.microatmsdk.data.EldeVexUtils;
import com.eldevex.microatmsdk.data.GeneralResponse;
import com.eldevex.microatmsdk.data.KekVerificationRequestModel;
import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;

import java.io.InputStream;

import garteto.AppState;
import garteto.HttpClient;
import garteto.MessageDialog;
import garteto.PrefsStore;

/**
 * KEK Verification
 *
 * Reports the outcome of the KEK load built by DecryptAndLoadKekActivity. When the server accepts
 * it, LOAD_KEK is stored as TRUE and the flow moves on to GetKeysActivity with the same extras.
 */
public class KekVerfActivity extends Activity {

	private Context context;
	/**
	 * Request extras kept only to be forwarded to GetKeysActivity.
	 */
	private String superMerchantId, merchantUserId, merchantPassword, mobileNumber, amount, remarks,
			txnId, imei;
	private boolean amountEditable = false;
	private double latitude, longitude;
	private int type;
	private Gson gson = new Gson();
	/**
	 * Null when REQ_MODEL is absent; Gson then serializes it as the JSON literal null.
	 */
	private KekVerificationRequestModel kekVerificationRequestModel;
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
			superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
			merchantUserId = intent.getStringExtra("MERCHANT_USERID");
			merchantPassword = intent.getStringExtra("MERCHANT_PASSWORD");
			mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
			if (!Utils.isValidString(mobileNumber)) {
				mobileNumber = "";
			}
			amount = intent.getStringExtra("AMOUNT");
			if (!Utils.isValidString(amount)) {
				amount = "";
			}
			remarks = intent.getStringExtra("REMARKS");
			if (!Utils.isValidString(remarks)) {
				remarks = "";
			}
			txnId = intent.getStringExtra("TXN_ID");
			imei = intent.getStringExtra("IMEI");
			amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE", false);
			latitude = intent.getDoubleExtra("LATITUDE", 0);
			longitude = intent.getDoubleExtra("LONGITUDE", 0);
			type = intent.getIntExtra("TYPE", Constants.CASH_WITHDRAWAL);
			kekVerificationRequestModel = (KekVerificationRequestModel) intent
					.getSerializableExtra("REQ_MODEL");
		}

		((TextView) findViewById(R.id.tv_status)).setText("Kek Verification");

		// Runs on every onCreate, so recreating the activity posts the verification again.
		new KekVerificationTask().execute(kekVerificationRequestModel);
	}

	/**
	 * display alert if alert message is set
	 *
	 * @return true if no alert was shown
	 */
	private boolean showAlert() {
		try {
			// The message is cleared before the dialog opens so it is shown only once; when the
			// activity is finishing, nothing is shown and true is still returned.
			if (!isFinishing() && Utils.isValidString(AppState.errorMessage)) {
				alertDialog = new MessageDialog(KekVerfActivity.this, AppState.errorMessage, true);
				alertDialog.setTitle(getString(R.string.alert_dialog_title));
				alertDialog.setCancelable(false);
				AppState.errorMessage = "";
				Utils.dismissProgressDialog();
				alertDialog.show();
				return false;
			}
		} catch (Exception e) {
			Utils.logE(e.toString());
		}
		return true;
	}

	/**
	 * class for kek verification thread
	 */
	public final class KekVerificationTask extends
			AsyncTask<KekVerificationRequestModel, Object, Object> {
		@Override
		protected void onPreExecute() {
			// Cleared first because the null-stream and exception branches below fill the message
			// only when it is empty, and showAlert decides purely on whether it is non-empty.
			AppState.errorMessage = "";
			if (!isFinishing()) {
				Utils.dismissProgressDialog();
				Utils.getProgressDialog(context);
			}
		}

		@Override
		protected Object doInBackground(KekVerificationRequestModel... model) {
			try {
				String jsonData = gson.toJson(model[0]);
				InputStream stream = HttpClient.openPostStream(EldeVexUtils.getKekVerfUrl(), jsonData,
						context, imei, superMerchantId);
				// A null stream keeps any message already pending and sets response_null only when
				// none is.
				if (stream != null) {
					GeneralResponse response = (GeneralResponse) Utils.parseResponse(stream,
							GeneralResponse.class, context);
					if (response != null) {
						Utils.logD(response.toString());
						// A false status copies the server's message; if that message is empty or
						// null, showAlert finds nothing and onPostExecute still starts
						// GetKeysActivity.
						if (response.isStatus()) {
							// the next start skips the KEK steps (VendorVerifyActivity reads it)
							new PrefsStore(context).prefs.put("LOAD_KEK", "TRUE");
						} else {
							AppState.errorMessage = response.getMessage();
						}
					} else {
						AppState.errorMessage = getString(R.string.response_null);
					}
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
		protected void onPostExecute(Object result) {
			// When an error dialog is shown, this activity stays open behind it and
			// GetKeysActivity is not started.
			if (showAlert()) {
				if (!isFinishing()) {
					Utils.dismissProgressDialog();
				}
				Intent intent = new Intent(context, GetKeysActivity.class);
				// Forwards the result slot as the previous screen did; unlike that screen's
				// intent, REQ_MODEL is not passed on.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				intent.putExtra("SUPER_MERCHANTID", superMerchantId);
				intent.putExtra("MERCHANT_USERID", merchantUserId);
				intent.putExtra("MERCHANT_PASSWORD", merchantPassword);
				intent.putExtra("MOBILE_NUMBER", mobileNumber);
				intent.putExtra("AMOUNT", amount);
				intent.putExtra("AMOUNT_EDITABLE", amountEditable);
				intent.putExtra("REMARKS", remarks);
				intent.putExtra("TXN_ID", txnId);
				intent.putExtra("IMEI", imei);
				intent.putExtra("LATITUDE", latitude);
				intent.putExtra("LONGITUDE", longitude);
				intent.putExtra("TYPE", type);
				startActivity(intent);
				finish();
			}
			super.onPostExecute(result);
		}
	}
}
