/*
 * Static fields let one screen pass server answers, reader data and session ids on to the next
 * without putting them into intents. Nothing here resets them, so a value from an earlier
 * transaction stays until some screen overwrites it. Every field except errorMessage starts out
 * null. The class is final and has only static members.
 */
package garteto;

import com.eldevex.microatmsdk.data.CardDetails;
import com.eldevex.microatmsdk.data.EmvAidParamsRespModel;
import com.eldevex.microatmsdk.data.GetKekResponseModel;
import com.eldevex.microatmsdk.data.KeysResponseModel;
import com.eldevex.microatmsdk.data.MerchantMasterData;
import com.eldevex.microatmsdk.data.MerchantPermissionData;
import com.eldevex.microatmsdk.data.MicroAtmTransactionResponse;
import com.eldevex.microatmsdk.data.PosTxnResponse;
import com.eldevex.microatmsdk.data.TxnLimitsRespModel;
import com.mf.mpos.pub.param.ReadCardParam;

/**
 * Session state the screens share, held in static fields for the life of the process.
 */
public final class AppState {

	// Message of the last failure; a non-empty value makes a screen show it and stop.
	public static String errorMessage = "";
	// Text of the last exception met while parsing a server answer.
	public static String lastError;
	// Set and cleared by Utils; no screen reads it.
	public static Object callback;
	// The logged-in merchant; its id is the merchant id of later requests.
	public static MerchantMasterData merchantData;
	/**
	 * The permission data that came with the login, kept beside merchantData.
	 */
	public static MerchantPermissionData merchantPermissionData;
	// TMK, IPEK and IPEK KSN issued for the connected reader.
	public static KeysResponseModel keysResponse;
	// EMV parameters and AIDs to load into the reader.
	public static EmvAidParamsRespModel emvAidParams;
	// How the next card read is done (function, amount).
	public static ReadCardParam readCardParam;
	// Limits and auth token of the current service.
	public static TxnLimitsRespModel transactionLimit;
	// The KEK answer: userId, kek and kekHistoryId.
	public static GetKekResponseModel kekResponse;
	/**
	 * Null until a screen stores a value; like every field here, it lasts until the process ends.
	 */
	public static String mposSerialNumber;
	// The card read for the current transaction.
	public static CardDetails cardDetails;
	// KSN of the old PIN entry in a PIN change or PIN reset.
	public static String oldPinKsn;
	// Bluetooth address of the connected reader.
	public static String connectedDeviceAddress;
	// Server answer of the current transaction.
	public static MicroAtmTransactionResponse transactionResponse;
	/**
	 * A plain string, null until a screen stores one.
	 */
	public static String merchantTransactionId;
	// Server answer of saving the current purchase.
	public static PosTxnResponse posTxnResponse;
	/**
	 * A plain string, null until a screen stores one.
	 */
	public static String deviceImei;
}
