/*
 * Builds the absolute endpoint URLs for the SDK by joining one of three host bases with fixed path
 * fragments. Nothing is stored or validated: each getter only concatenates constants, plus caller
 * values in the history case. Login and session check use baseUrl, most micro ATM calls use
 * microAtmBaseUrl followed by microAtmTag, and the TLK calls and KEK history use pciUrl followed
 * by tag. The public fragments can also be joined by callers, so every fragment is written without
 * a leading slash and relies on the base before it ending in one.
 */
package com.eldevex.microatmsdk.data;

public class EldeVexUtils {
    /**
     * Ends with a slash so the auth tags below can be appended directly, e.g. getLoginUrl gives
     * this base followed by auth/authenticate/login/v2.
     */
    public static final String baseUrl = "https://auth.vendor.example/fpaepsservice/";

    public static final String loginUrlTag = "auth/authenticate/login/v2";
    public static final String appSessionCheckerTag = "auth/authenticate/sessionCheck";

    public static String getLoginUrl() {
        return baseUrl + loginUrlTag;
    }

    public static String getSessionCheckUrl() {
        return baseUrl + appSessionCheckerTag;
    }
    /**
     * Private and used only after pciUrl; microAtmBaseUrl already ends in api/, so its getters add
     * only microAtmTag.
     */
    private static final String tag = "api/microatm/";
    public static final String microAtmBaseUrl = "https://microatm.vendor.example/fpcardwebservice/" + "api/";
    public static final String pciUrl = "https://pci.vendor.example/fpcardwebserviceuatp/";

    public static final String microAtmTag = "microatm/";
    public static final String keysUrlTag = "keys/getkeys";
    public static final String keyVerUrlTag = "keys/verification";
    public static final String microAtmCwUrlTag = "cashwithdrawal/request";
    public static final String microAtmCdUrlTag = "cashdeposit/request";
    public static final String microAtmBiUrlTag = "balanceinquiry/request";
    public static final String microAtmMsUrlTag = "ministatement/request";
    public static final String microAtmChangePinUrlTag = "pinchange/request";
    public static final String microAtmCardActivationUrlTag = "cardActivation/urn/request";
    public static final String microAtmPinResetUrlTag = "mpinreset/request";
    public static final String microAtmManufacturerListUrlTag = "mposmanufacturermaster/getmposmanufacturermaster/request";
    public static final String microAtmEmvAidParamsUrlTag = "aidemv/getemvaidparams/request";
    public static final String microAtmLimitsUrlTag = "txnamountlimts/gettxnamountlimts/request";
    /**
     * Ends in a slash because getMicroAtmHistoryUrl appends path segments after it rather than a
     * request suffix.
     */
    public static final String microAtmHistoryUrlTag = "transactionhistory/cwcd/";
    public static final String saveUrlTag = "pos/save/request";
    public static final String saveStatusUrlTag = "pos/save/status";

    public static String getKeysUrl() {
        return microAtmBaseUrl + microAtmTag + keysUrlTag;
    }

    public static String getKeyVerUrl() {
        return microAtmBaseUrl + microAtmTag + keyVerUrlTag;
    }

    /**
     * The parameter order differs from the path order: for date D, authKey A and serialNo S the
     * result ends in transactionhistory/cwcd/A/S/D. Values are inserted without encoding, and a
     * null argument becomes the text null through string concatenation.
     */
    public static String getMicroAtmHistoryUrl(String date, String authKey, String serialNo) {
        return microAtmBaseUrl + microAtmTag + microAtmHistoryUrlTag + authKey + "/" + serialNo + "/" + date;
    }

    public static String getMicroAtmEmvAidUrl() {
        return microAtmBaseUrl + microAtmTag + microAtmEmvAidParamsUrlTag;
    }

    public static String getMicroAtmLimitsUrl() {
        return microAtmBaseUrl + microAtmTag + microAtmLimitsUrlTag;
    }

    public static String getMicroAtmCwUrl() {
        return microAtmBaseUrl + microAtmTag + microAtmCwUrlTag;
    }

    public static String getMicroAtmCdUrl() {
        return microAtmBaseUrl + microAtmTag + microAtmCdUrlTag;
    }

    public static String getMicroAtmBiUrl() {
        return microAtmBaseUrl + microAtmTag + microAtmBiUrlTag;
    }

    public static String getMicroAtmMsUrl() {
        return microAtmBaseUrl + microAtmTag + microAtmMsUrlTag;
    }

    public static String getMicroAtmChangePinUrl() {
        return microAtmBaseUrl + microAtmTag + microAtmChangePinUrlTag;
    }

    public static String getMicroAtmCardActivationUrl() {
        return microAtmBaseUrl + microAtmTag + microAtmCardActivationUrlTag;
    }

    public static String getMicroAtmPinResetUrl() {
        return microAtmBaseUrl + microAtmTag + microAtmPinResetUrlTag;
    }

    public static String getMicroAtmManufacturerListUrl() {
        return microAtmBaseUrl + microAtmTag + microAtmManufacturerListUrlTag;
    }

    public static String getSaveTaskUrl() {
        return microAtmBaseUrl + microAtmTag + saveUrlTag;
    }

    public static String getSaveStatusTaskUrl() {
        return microAtmBaseUrl + microAtmTag + saveStatusUrlTag;
    }

    private static final String getKekUrlTag = "kekinjection/getkek/request";
    private static final String kekVerfUrlTag = "kekinjection/verifykek/request";
    private static final String kekHistoryUrlTag = "kekinjection/getkekinjectionhistory/request";
    /**
     * Both TLK tags end in a slash, so their URLs finish with one, unlike the other request URLs.
     */
    private static final String tlkverUrlTag = "tlk/verifytlk/request/";
    private static final String gettlkUrlTag = "tlk/gettlk/request/";

    /**
     * The KEK fetch and verification URLs sit on the micro ATM host, while KEK history further
     * down uses the PCI host.
     */
    public static String getKekUrl(){
        return microAtmBaseUrl + microAtmTag  + getKekUrlTag;
    }

    /**
     * Result: pciUrl followed by api/microatm/tlk/gettlk/request/.
     */
    public static String getTlkUrl(){
        return pciUrl  + tag  + gettlkUrlTag;
    }

    public static String getKekVerfUrl(){
        return microAtmBaseUrl + microAtmTag  + kekVerfUrlTag;
    }

    public static String getTlkVerfUrl(){
        return pciUrl  + tag + tlkverUrlTag;
    }

    public static String getKekHistoryUrl(){
        return pciUrl + tag + kekHistoryUrlTag;
    }
}
