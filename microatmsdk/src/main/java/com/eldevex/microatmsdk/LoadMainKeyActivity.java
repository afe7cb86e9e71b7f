package com.eldevex.microatmsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.mf.mpos.util.Misc;

import garteto.AppState;

/**
 * Loads the main key held in AppState.keysResponse into the connected device at INDEX0. On success it
 * continues to LoadDukptActivity.
 */
public class LoadMainKeyActivity extends Activity {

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
		}

		progressBar = findViewById(R.id.progress_bar);

		statusText = findViewById(R.id.tv_status);
		statusText
				.setText("Load Main Key");

		statusUpdateText = findViewById(R.id.tv_status_update);

		// Without a connected device the screen closes at once, with only a toast.
		if (!Controler.posConnected()) {

			Utils.showToast(context, "Device not connected");
			finish();

		} else {

			// The device call runs on a background thread, so the UI stays responsive until it
			// returns.
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {

				@Override
				public void run() {

					// load main key, split into three parts
					String key = AppState.keysResponse.getTmk();
					// The three calls start at positions 0, 16 and 32 of the key, with lengths 16,
					// 16 and 6 as passed.
					byte[] data1 = Misc.asc2hex(key, 0, 16, 0);
					byte[] data2 = Misc.asc2hex(key, 16, 16, 0);
					byte[] data3 = Misc.asc2hex(key, 32, 6, 0);

					// All three parts go to slot INDEX0 as a DOUBLE main key under KEK.
					LoadMainKeyResult result = Controler.LoadMainKey(
							CommEnum.MAINKEYENCRYPT.KEK,
							CommEnum.KEYINDEX.INDEX0, CommEnum.MAINKEYTYPE.DOUBLE, data1,
							data2, data3);
					Utils.logD("result.loadResult :"+result.loadResult);
					// On failure the activity only logs and closes. The DUKPT step is not reached.
					if (!result.loadResult) {
						// failed

						Utils.logD("load main key failed");

						finish();

					} else {
						// success

						// dukpt keys
						Intent intent = new Intent(context,
								LoadDukptActivity.class);
						// Passes the caller's result duty on to LoadDukptActivity, since this
						// activity finishes below.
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
						intent.putExtra("AMOUNT",
								amount);
						intent.putExtra(
								"AMOUNT_EDITABLE",
								amountEditable);
						intent.putExtra("REMARKS",
								remarks);
						intent.putExtra("TXN_ID",
								txnId);
						intent.putExtra("IMEI", imei);
						intent.putExtra("LATITUDE",
								latitude);
						intent.putExtra("LONGITUDE",
								longitude);
						intent.putExtra("TYPE", type);
						startActivity(intent);
						finish();

					}

				}
			});
		}

	}

}
