/*
 * Gathers static helpers that the SDK's screens call: JSON response parsing through one shared
 * Gson instance, with optional gzip decoding; a single shared progress dialog; alert dialogs; date
 * and price formatting driven by Constants patterns; a once-per-day check stored in preferences;
 * hex and MD5 conversions; and finishing an activity with a failure result. The progress helpers
 * share the static progressDialog slot. getProgressDialog fills it and dismisses any earlier
 * dialog first, dismissProgressDialog hides it, and setProgressText only has an effect after
 * getProgressDialog has run. Parse failures store the exception text in AppState.lastError and
 * then surface as an unchecked ResponseParseException.
 */
package com.eldevex.microatmsdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eldevex.microatmsdk.R;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import garteto.ErrorActionDialog;
import garteto.MessageDialog;
import garteto.PrefsStore;
import garteto.ResponseParseException;
import garteto.AppState;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("deprecation")
public class Utils {

	/**
	 * The one dialog these helpers track. Each getProgressDialog call replaces it, so at most one
	 * such dialog is showing at a time.
	 */
	private static ProgressDialog progressDialog;
	private static SweetAlertDialog loadingDialog;
	/**
	 * Shared by both parseResponse overloads.
	 */
	private static Gson gson = new Gson();

	/**
	 * Reads with the platform default charset. Any failure, malformed JSON included, stores the
	 * exception text in AppState.lastError and throws ResponseParseException with messages from
	 * string resources. sneakyThrow lets that exception escape without a throws clause.
	 */
	public static Object parseResponse(InputStream inputStream,
			Class<?> classType, Context context) {
		try {
			logD("Parsing Method");
			InputStreamReader in = new InputStreamReader(inputStream);
			return gson.fromJson(in, classType);
		} catch (Exception e) {
			logD(e.toString());
			logD("exception :" + e.toString());
			AppState.lastError = e.toString();
			// sneakyThrow never returns; the throw keyword only tells the compiler that the method
			// ends here.
			throw sneakyThrow(new ResponseParseException(
					context.getString(R.string.parse_display_msg),
					context.getString(R.string.parse_detailed_msg)));

		}
	}

	/**
	 * Unlike the overload above, this one takes its error texts from the Constants fields instead
	 * of resources. The gzip branch decodes the whole body into one UTF-8 string, while the plain
	 * branch streams with the default charset.
	 */
	public static Object parseResponse(InputStream inputStream,
			Class<?> classType, boolean isGzip) {
		try {
			Object obj = null;
			if (isGzip) {
				BufferedInputStream bin = new BufferedInputStream(
						new GZIPInputStream(inputStream));
				logD("Gzipped");
				String content = IOUtils.toString(bin, "UTF-8");
				// Runs on the decoded text, so every control char from U+0000 to U+001F is dropped,
				// tabs and newlines included; Gson needs no whitespace between tokens.
				content = content.replaceAll("[\\x00-\\x1F]", "");
				// Only the gzip branch closes the caller's stream; in the plain branch the caller
				// still has to close it.
				inputStream.close();
				obj = gson.fromJson(content, classType);
			} else {
				InputStreamReader in = new InputStreamReader(inputStream);
				obj = gson.fromJson(in, classType);
			}
			return obj;
		} catch (Exception e) {
			AppState.lastError = e.toString();
			throw sneakyThrow(new ResponseParseException(Constants.PARSEDISPMSG,
					Constants.PARSEDETMSG));
		}
	}

	// Logging is disabled in this build.
	public static void logE(String msg) {
	}

	public static void logI(String msg) {
	}

	public static void logD(String msg) {
	}

	public static void logE(Exception exception) {
	}

	/**
	 * The flag 0 hides the keyboard unconditionally for the window that holds this view.
	 */
	public static void dissmissKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

	}

	public static void showLongToast(Context context, String strText) {
		Toast.makeText(context, strText, Toast.LENGTH_LONG).show();
	}

	/**
	 * Epoch milliseconds as a decimal string.
	 */
	public static String getCurrentTime() {
		return System.currentTimeMillis() + "";
	}

	public static void showToast(Context context, String strText) {
		Toast.makeText(context, strText, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Whitespace-only input counts as invalid: "  " gives false, just like null.
	 */
	public static boolean isValidString(String string) {
		if (string != null && string.trim().length() > 0) {
			return true;
		}
		return false;
	}

	public static boolean isValidArrayList(ArrayList<?> arrList) {
		if (arrList != null && arrList.size() > 0) {
			return true;
		}
		return false;
	}

	public static boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Shows the dialog at once, since it is created, shown and returned in one call. The user
	 * cannot cancel it, so dismissProgressDialog must be called to remove it.
	 */
	public static ProgressDialog getProgressDialog(Context context) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context, R.style.StyledDialog);
		SpannableString progressMsg = new SpannableString("Loading. Please wait...");
		// A black span over the whole message so the text stays readable on the StyledDialog
		// theme.
		progressMsg.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
				progressMsg.length(), 0);
		progressDialog.setMessage(progressMsg);
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}

	public static ProgressDialog getProgressDialog(Context context,String msg) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context, R.style.StyledDialog);
		SpannableString progressMsg = new SpannableString(msg);
		progressMsg.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
				progressMsg.length(), 0);
		progressDialog.setMessage(progressMsg);
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * The reference is kept after dismissal, so setProgressText can still change the text of a
	 * dismissed dialog.
	 */
	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * px = dp × densityDpi / 160, so 10 dp at 480 dpi gives 30 px.
	 */
	public static Float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static String getUniqueDeviceId(Context context) {
		String mac = ((WifiManager) context
				.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
				.getMacAddress();
		// Current platforms answer a fixed placeholder MAC, so the platform ID stands in for it.
		if (mac == null || mac.equals("02:00:00:00:00:00"))
			mac = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		// Never returns null: the result is the MAC, the platform ID, or "" when both are missing.
		if (mac == null)
			mac = "";

		return mac;
	}

	/**
	 * The two flags go straight to ErrorActionDialog, which decides what they do.
	 */
	public static void showSimpleAlert(Activity activity, String message,
			boolean isInternetError, boolean isCloseController) {
		ErrorActionDialog dialog = new ErrorActionDialog(activity, message,
				isInternetError, isCloseController);
		String actionTitle = activity.getResources().getString(
				R.string.alert_dialog_title);
		dialog.setTitle(actionTitle);
		dialog.show();
	}

	public static void showSimpleAlert(Activity activity, String message,
			boolean isCloseController) {
		MessageDialog dialog = new MessageDialog(activity, message,
				isCloseController);
		String actionTitle = activity.getResources().getString(
				R.string.alert_dialog_title);
		dialog.setTitle(actionTitle);
		dialog.show();
	}

	/**
	 * Builds a new formatter on each call, with the default locale and time zone.
	 */
	public static String getDate(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static String getFormattedPrice(double price) {
		DecimalFormat formatter = new DecimalFormat(Constants.PRICE_FORMAT);
		return formatter.format(price);
	}

	public static String getFormattedPrice2(double price) {
		DecimalFormat formatter = new DecimalFormat(Constants.PRICE_FORMAT2);
		return formatter.format(price);
	}

	/**
	 * Checks only the GPS provider, so network-based location does not count.
	 */
	public static boolean checkForGPS(Context context) {
		LocationManager service = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Stores today's local date as yyyy-MM-dd under the given key, which is the value
	 * checkIfCalledToday compares with.
	 */
	public static void updateTimeStamp(Context context, String key) {
		SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT2);
		String currentDate = sdf.format(new Date());
		PrefsStore prefsStore = new PrefsStore(context);
		prefsStore.prefs.put(key, currentDate);
	}

	/**
	 * True only when the stored string equals today's formatted date. A missing value becomes "",
	 * which never matches, so the first call for a key gives false. The day turns over at local
	 * midnight.
	 */
	public static boolean checkIfCalledToday(Context context, String key) {
		PrefsStore prefsStore = new PrefsStore(context);
		String lastTime = prefsStore.prefs.get(key);
		if (!Utils.isValidString(lastTime)) {
			lastTime = "";
		}
		SimpleDateFormat sdf = new java.text.SimpleDateFormat(Constants.DATE_FORMAT2);
		String currentDate = sdf.format(new Date());
		if (lastTime.equals(currentDate)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * BigInteger.toString(16) drops leading zeros, so the loop pads to 32 hex digits; a digest
	 * whose first byte is 0x0A would otherwise give 31 digits. The input is encoded with the
	 * default charset, and null comes back only if MD5 is unavailable.
	 */
	public static String getMDHash(String input) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(input.getBytes());
			byte[] resultByte = messageDigest.digest();
			BigInteger bigInt = new BigInteger(1, resultByte);
			String md5Hex = bigInt.toString(16);
			while (md5Hex.length() < 32) {
				md5Hex = "0" + md5Hex;
			}
			return md5Hex.toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			Utils.logE(e);
		}
		return null;
	}

	/**
	 * Fixed value; the context argument is not read.
	 */
	public static String getVersion(Context context) {
		String versionCode = 1 + "";
		Utils.logD("Version Code : " + versionCode);

		return versionCode;
	}

	public static String getVersionName(Context context) {
		String versionName = "1.0";
		Utils.logD("Version Name : " + versionName);

		return versionName;
	}

	/**
	 * Returns "" when the input does not parse as dd/MM/yyyy; otherwise it re-formats the date
	 * with the mini-statement UI pattern.
	 */
	public static String getMiniStatementDate(String date) {
		String dateFormatted = "";
		SimpleDateFormat inputFormatter = new SimpleDateFormat(
				Constants.DATE_FORMAT_MINISTATEMENT);
		try {
			Date date1 = inputFormatter.parse(date);
			if (date1 != null) {
				SimpleDateFormat outputFormat = new SimpleDateFormat(
						Constants.DATE_FORMAT_MINISTATEMENTUI);
				dateFormatted = outputFormat.format(date1);
			}
		} catch (ParseException e) {
			Utils.logE(e.toString());
		}
		return dateFormatted;
	}

	/**
	 * Missing or blank gives false; otherwise true only for "TRUE" in any letter case.
	 */
	public static boolean isGzipEnabled(Context context) {
		boolean isGzip = false;
		PrefsStore store = new PrefsStore(context);
		String isGzipStr = store.prefs.get(Constants.GZIP_ENABLED);
		if (isValidString(isGzipStr)) {
			if (isGzipStr.equalsIgnoreCase(Constants.TRUE))
				isGzip = true;
			else
				isGzip = false;
		}

		return isGzip;
	}

	/**
	 * Inclusive comparison: equal dates give true, and a later first date gives false.
	 */
	public static boolean isBefore(String str_date1, String str_date2) {
		String pattern = Constants.DATE_FORMAT_HISTORY;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		try {
			Date date1 = simpleDateFormat.parse(str_date1);
			Date date2 = simpleDateFormat.parse(str_date2);
			if (date1.after(date2)) {
				return false;
			} else if (date1.before(date2) || date1.equals(date2)) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Reached only when either string fails to parse.
		return false;
	}

	/**
	 * Odd length gives null. Each pair of characters becomes one byte, so "0AFF" gives {0x0A, -1},
	 * and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] hexString2ByteArray(String hexString) {
		int len = hexString.length();
		if (len % 2 != 0)
			return null;
		byte[] byteArray = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			String byteHex = hexString.substring(i, i + 2);
			byteArray[i / 2] = (byte) Integer.parseInt(byteHex, 16);
		}
		return byteArray;
	}

	public static String showResult16Str(byte[] bytes) {
		if (bytes == null)
			return "";

		String res = "";

		for (byte d : bytes) {
			// A negative byte is sign-extended, so -128 gives "ffffff80" and only its last two
			// characters are kept. A single digit is zero-padded: 10 gives "0A".
			String hex = Integer.toHexString(d);
			int len = hex.length();
			if (len > 2) {
				hex = hex.substring(len - 2).toUpperCase();
			} else if (len == 1) {
				hex = "0" + hex.toUpperCase();
			} else {
				hex = hex.toUpperCase();
			}
			res = res + hex;
		}

		return res;

	}
	
	// Rethrows any throwable, including checked ones, without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
            throws T 
    {
        // The generic cast is erased at run time, so t is thrown unchanged, checked exceptions
        // included.
        throw (T)t;
    }
	
	/**
	 * Posts the change to the UI thread. It does nothing if getProgressDialog has never run.
	 */
	public static void setProgressText(Activity activity, final String str) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null)
					progressDialog.setMessage(str);
			}
		});
	}

	/**
	 * TRANS_STATUS is always false. A non-blank message returns RESULT_OK with that message; a
	 * blank or null one returns RESULT_CANCELED. The shared callback is cleared before the
	 * activity finishes.
	 */
	public static void closeError(Activity activity, String errorStr) {
		Utils.logD("closeError");
		Intent intent = new Intent();
		intent.putExtra(Constants.TRANS_STATUS, false);
		Utils.logD("TRANS_STATUS : " + false);

		intent.putExtra(Constants.MESSAGE, errorStr);
		Utils.logD("MESSAGE : " + errorStr);
		if (Utils.isValidString(errorStr)) {
			activity.setResult(Activity.RESULT_OK, intent);
		} else {
			activity.setResult(Activity.RESULT_CANCELED, intent);
		}
		AppState.callback = null;
		activity.finish();
	}

	public static StringBuilder readLogs() {
		StringBuilder log = new StringBuilder();
		BufferedReader bufferedReader = null;
		Process process = null;

		try {
			// -d dumps the current buffer and exits, so the read loop ends; *:V includes every tag
			// at every level.
			process = Runtime.getRuntime().exec("logcat -d *:V");
			bufferedReader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;

			while ((line = bufferedReader.readLine()) != null) {
				log.append(line + "\n");

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(bufferedReader);
			if (process != null)
				process.destroy();
		}

		return log;
	}

	/**
	 * Appends one line to the named file in the public DCIM directory and creates the file if it
	 * is missing. Failures are printed and never thrown to the caller.
	 */
	public static void appendLog(String text, String fileName) {

		File root = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File logFile = new File(root, fileName);

		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// true opens the file in append mode
		try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,
				true))) {
			buf.append(text);
			// Ends the entry with the platform line separator.
			buf.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
