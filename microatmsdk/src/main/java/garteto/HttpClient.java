/*
 * Three HTTP calls that share one header scheme. Each forces a TLSv1.2 default socket factory and
 * attaches the stored session id and token from PrefsStore, a timestamp, SDK version fields, the
 * app name and the merchant id. On a 200 response, any new token and session id are written back
 * to PrefsStore for the next call. POST bodies are AES-encrypted with a fresh key per request, the
 * RSA-wrapped key travels in "eskey" and a SHA-256 of the plaintext in "hash". Non-200 statuses
 * set AppState.errorMessage and return null; exceptions set it as well and are rethrown as
 * ResponseParseException.
 */
package garteto;

import android.content.Context;

import com.eldevex.microatmsdk.R;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.bouncycastle.util.encoders.Base64;

public final class HttpClient {

	private static Gson gson = new Gson();

	/**
	 * Uses the connection's default GET method. It returns the body stream only on status 200;
	 * otherwise it returns null with AppState.errorMessage chosen by status code.
	 */
	public static InputStream openGetStream(String url, Context context, String deviceImei, String merchantId)
			throws ResponseParseException {

		InputStream is = null;

		Utils.logD(url);

		try {

			URL url1 = new URL(url);

			// Runs before openConnection, because the default SSL socket factory applies to HTTPS
			// connections created after it is set.
			enableTls12();

			HttpURLConnection con = (HttpURLConnection) url1.openConnection();

			PrefsStore store = new PrefsStore(context);

			if(Utils.isValidString(deviceImei)){
				con.setRequestProperty("deviceIMEI", deviceImei);
			}

			String session;

			// Prefs.get returns an empty string when no row exists, so a first call sends no
			// JSESSIONID header.
			session = store.prefs.get("SESSION_ID");

			if(Utils.isValidString(session)){

				con.setRequestProperty("JSESSIONID", session);
			}

			String token;

			token = store.prefs.get("TOKEN");

			if(Utils.isValidString(token)){
				con.setRequestProperty("token", token);
			}

			Date currentTimeStamp = new Date();

			// The timestamp is day/month/year with a 24-hour clock to the second.
			String timeStamp = Utils.getDate(currentTimeStamp, "dd/MM/yyyy HH:mm:ss");

			con.setRequestProperty("trnTimestamp", timeStamp);
			Utils.logD("Time : "+timeStamp);

			String versionCode = Utils.getVersion(context);

			if(Utils.isValidString(versionCode)) {

				con.setRequestProperty("sdKVersionCode", versionCode);

				Utils.logD("Version : "+versionCode);
			}

			con.setRequestProperty("sdkType","Android-SDK");

			String versionName = Utils.getVersionName(context);

			if(Utils.isValidString(versionName))
				con.setRequestProperty("sdkVersion", versionName);

			con.setRequestProperty("appName", context.getString(R.string.app_name) );

			con.setRequestProperty("superMerchantId", merchantId);

			// getResponseCode is what actually sends the request, so every header must be set
			// before this line.
			int responseCode = con.getResponseCode();

			Utils.logD("Status Code : "+responseCode);

			if (responseCode == 200){

				String sessionId = null, tokenVal = null;

				tokenVal = con.getHeaderField("token");

				if(Utils.isValidString(tokenVal)){
					store.prefs.put("TOKEN", tokenVal);
				}

				sessionId = con.getHeaderField("Set-Cookie");

				if(Utils.isValidString(sessionId)){

					// keep only the id from "JSESSIONID=<id>; Path=/;..."
					String strArr[] = sessionId.split(";");

					// Only the first cookie segment is kept and only the "JSESSIONID=" prefix is
					// removed: "JSESSIONID=abc; Path=/" stores "abc", while "OTHER=x; Path=/"
					// stores "OTHER=x".
					sessionId = strArr[0].replace("JSESSIONID=","");

					store.prefs.put("SESSION_ID", sessionId);
				}

				is = con.getInputStream();

			} else if(responseCode == 400) {
				AppState.errorMessage = context.getString(R.string.bad_req);
			} else if(responseCode == 500) {
				AppState.errorMessage = context.getString(R.string.internal_error);
			}
			else{
				AppState.errorMessage = context.getString(R.string.server_issue);
			}

		} catch (UnknownHostException e) {
			AppState.errorMessage = context.getString(R.string.device_connectivity);
			// UnknownHostException is caught before the general handler so a failed DNS lookup
			// maps to the connectivity message instead of the exception text.
			throw new ResponseParseException(AppState.errorMessage, "");
		} catch (Exception e) {
			if(Utils.isValidString(e.getMessage())){
				AppState.errorMessage = e.getMessage();
			} else{
				AppState.errorMessage = context.getString(R.string.network_error);
			}

			throw new ResponseParseException(AppState.errorMessage, "");
		}

		return is;

	}

	/**
	 * Encryption and the hash and eskey headers are added only when data is non-empty; with empty
	 * or invalid data the body is an empty string. It returns the body stream on 200 and null for
	 * other statuses.
	 */
	public static InputStream openPostStream(String url, String data, Context context, String imei,
											  String merchantId) throws ResponseParseException {

		Utils.logD(url);

		Utils.logD(data);
		try {
			URL url1 = new URL(url);
			enableTls12();
			HttpURLConnection con;

			con = (HttpURLConnection) url1.openConnection();
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/json");


			PrefsStore store = new PrefsStore(context);

			String cipher = "";

			if(Utils.isValidString(data)){
				byte[] key = Crypto.generateAesKey();
				// The body sent is the Base64 ciphertext text, not the plaintext JSON.
				cipher = Crypto.aesEncrypt(key, data.getBytes());

				/*Hash call*/
				String securedToken = new String(Base64.encode(Sha256Util.sha256(data.getBytes())));

				con.setRequestProperty("hash", securedToken);
				/*Hash End*/

				String encryptedKey = Crypto.rsaEncrypt(key, context);
				// If rsaEncrypt fails, it returns null and that null is what is passed as the
				// eskey value.
				con.setRequestProperty("eskey", encryptedKey);
			}

			Date currentTimeStamp = new Date();

			String curTime = Utils.getDate(currentTimeStamp, "dd/MM/yyyy HH:mm:ss");

			con.setRequestProperty("trnTimestamp", curTime);

			con.setRequestProperty("deviceMac", Utils.getUniqueDeviceId(context));

			Utils.logD("imei: "+imei);


			if(Utils.isValidString(imei))
				con.setRequestProperty("deviceIMEI", imei);

			String session;

			session = store.prefs.get("SESSION_ID");

			if(Utils.isValidString(session)){

				con.setRequestProperty("JSESSIONID", session);
			}

			String token;

			token = store.prefs.get("TOKEN");

			if(Utils.isValidString(token)){

				con.setRequestProperty("token", token);
			}

			/*Get Version Code*/
			String versionCode = Utils.getVersion(context);

			if(Utils.isValidString(versionCode))
				con.setRequestProperty("sdKVersionCode", versionCode);

			con.setRequestProperty("sdkType","Android-SDK");

			String versionName = Utils.getVersionName(context);

			if(Utils.isValidString(versionName))
				con.setRequestProperty("sdkVersion", versionName);

			con.setRequestProperty("appName", context.getString(R.string.app_name) );

			con.setRequestProperty("superMerchantId", merchantId);

			con.setDoInput(true);
			con.setDoOutput(true);

			// When no data was given, cipher is still "", so zero bytes are written.
			byte[] outputBytes = (cipher).getBytes("UTF-8");
			OutputStream os = con.getOutputStream();
			os.write(outputBytes);

			os.close();

			int responseCode = con.getResponseCode();

			Utils.logD("Status Code "+responseCode);
			if(responseCode == 200)
			{

				String sessionId = null, tokenVal;

				tokenVal = con.getHeaderField("token");

				if(Utils.isValidString(tokenVal)){
					store.prefs.put("TOKEN", tokenVal);
				}

				sessionId = con.getHeaderField("Set-Cookie");

				if(Utils.isValidString(sessionId)){

					String strArr[] = sessionId.split(";");

					sessionId = strArr[0].replace("JSESSIONID=","");

					store.prefs.put("SESSION_ID", sessionId);

				}

				// The caller owns the returned stream and must read and close it.
				return con.getInputStream();

			}
			else if (responseCode == 400)
			{
				AppState.errorMessage = context.getString(R.string.bad_req);
			}
			else if (responseCode == 500)
			{
				AppState.errorMessage = context.getString(R.string.internal_error);
			}
			else
			{
				AppState.errorMessage = context.getString(R.string.server_issue);
			}}
		catch (UnknownHostException e) {
			// Writing exception to log
			Utils.logE(e);
			AppState.errorMessage = context.getString(R.string.network_error);
			throw new ResponseParseException(context.getString(R.string.device_connectivity), "");

		}catch (Exception e) {
			// Writing exception to log
			Utils.logE(e);
			if(Utils.isValidString(e.getMessage())){
				AppState.errorMessage = e.getMessage();
			} else{
				AppState.errorMessage = context.getString(R.string.network_error);
			}
			throw new ResponseParseException(AppState.errorMessage, "");
		}
		return null;
	}

	/**
	 * Unlike openPostStream, this always encrypts data, so a null data causes a
	 * NullPointerException. The general handler catches it, and because its message is usually
	 * null the network error text is used. On 200 the body is parsed into classType; other
	 * statuses return null.
	 */
	public static Object postForObject(final String url, String data,
										final Context context,
										@SuppressWarnings("rawtypes") Class classType,
										String imei, String merchantId) throws ResponseParseException {

		Utils.logD(url);

		Utils.logD(data);

		try {

			URL url1 = new URL(url);

			enableTls12();

			HttpURLConnection con = (HttpURLConnection) url1.openConnection();

			// Only this method sets timeouts: 5 s to connect and 100 s to read. Expiry raises
			// SocketTimeoutException, which is mapped to the timeout message below.
			con.setConnectTimeout(5000);

			con.setReadTimeout(100000);

			con.setRequestMethod("POST");

			con.setRequestProperty("Content-Type", "application/json");

			byte[] key = Crypto.generateAesKey();

			String cipher = Crypto.aesEncrypt(key, data.getBytes());
			String encryptedKey = Crypto.rsaEncrypt(key, context);

			con.setRequestProperty("eskey", encryptedKey);

			/*Hash call*/
			String securedToken = new String ( Base64.encode(Sha256Util.sha256( data.getBytes() )) );

			con.setRequestProperty("hash", securedToken);
			/*Hash End*/

			Date currentTimeStamp = new Date();

			String timestamp = Utils.getDate(currentTimeStamp, "dd/MM/yyyy HH:mm:ss");

			con.setRequestProperty("trnTimestamp", timestamp);

			con.setRequestProperty("deviceMac", Utils.getUniqueDeviceId(context));


			PrefsStore store = new PrefsStore(context);

			if(Utils.isValidString(imei))
				con.setRequestProperty("deviceIMEI", imei);


			String session;

			session = store.prefs.get("SESSION_ID");

			if(Utils.isValidString(session)){

				con.setRequestProperty("JSESSIONID", session);
			}

			String token;

			token = store.prefs.get("TOKEN");

			if(Utils.isValidString(token)){

				con.setRequestProperty("token", token);
			}

			String versionCode = Utils.getVersion(context);

			if(Utils.isValidString(versionCode))
				con.setRequestProperty("sdKVersionCode", versionCode);

			con.setRequestProperty("sdkType","Android-SDK");

			String versionName = Utils.getVersionName(context);

			if(Utils.isValidString(versionName))
				con.setRequestProperty("sdkVersion", versionName);

			con.setRequestProperty("appName", context.getString(R.string.app_name) );

			con.setRequestProperty("superMerchantId", merchantId);

			con.setDoInput(true);
			con.setDoOutput(true);


			byte[] outputBytes = (cipher).getBytes("UTF-8");
			Utils.logD("Output bytes : "+outputBytes);
			Utils.logD(con.getConnectTimeout()+"");

			OutputStream os = con.getOutputStream();
			os.write(outputBytes);

			os.close();

			Utils.logD("After execute");
			int responseCode = con.getResponseCode();

			Utils.logD("Status Code "+responseCode);
			if(responseCode == 200){

				Utils.logD("200 status code");
				InputStream inputStream = con.getInputStream();

				// Parsing is delegated to Utils.parseResponse with the caller's class, and its
				// result is returned as is.
				return Utils.parseResponse(inputStream, classType, context);
			} else if (responseCode == 400){
				AppState.errorMessage = context.getString(R.string.bad_req);
			} else if (responseCode == 500){
				AppState.errorMessage = context.getString(R.string.internal_error);
			} else if (responseCode == 504){
				// Only this method maps a 504 status to the timeout message; the other two treat
				// 504 as a generic server issue.
				AppState.errorMessage = context.getString(R.string.timeout);
			}  else {
				AppState.errorMessage = context.getString(R.string.server_issue);
			}
		}catch (SocketTimeoutException e) {
			// Writing exception to log
			Utils.logE(e.toString());
			// SocketTimeoutException is caught before the general handler so a timeout shows the
			// timeout message and not the exception text.
			AppState.errorMessage = context.getString(R.string.timeout);
			throw new ResponseParseException(AppState.errorMessage, "");
		} catch (UnknownHostException e) {
			// Writing exception to log
			Utils.logE(e.toString());
			throw new ResponseParseException(context.getString(R.string.device_connectivity), "");
		} catch (Exception e) {
			// Writing exception to log
			Utils.logE(e.toString());
			if(Utils.isValidString(e.getMessage())){
				AppState.errorMessage = e.getMessage();
			} else{
				AppState.errorMessage = context.getString(R.string.network_error);
			}
			throw new ResponseParseException(AppState.errorMessage, "");
		}
		return null;
	}

	// Installs a TLSv1.2 socket factory that verifies server certificates with the default trust store
	private static void enableTls12() {
		try {
			SSLContext sc = SSLContext.getInstance("TLSv1.2");
			// Null key and trust managers select the platform defaults. The factory is set
			// process-wide for all later HttpsURLConnection instances. If this fails, the error is
			// logged and the previous default factory stays in place.
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			Utils.logE(e);
		}
	}
}
