package com.mosambee.lib;

/** Stand-in for the card-payment SDK's ResultData: the outcome of one {@link MosCallback} sale. */
public class ResultData {

    private final boolean result;
    private final String reasonCode;
    private final String reason;
    private final String transactionId;
    private final String amount;
    private final String transactionData;

    ResultData(boolean result, String reasonCode, String reason, String transactionId, String amount,
            String transactionData) {
        this.result = result;
        this.reasonCode = reasonCode;
        this.reason = reason;
        this.transactionId = transactionId;
        this.amount = amount;
        this.transactionData = transactionData;
    }

    public boolean getResult() {
        return result;
    }

    /** "00" approved, "01" declined. */
    public String getReasonCode() {
        return reasonCode;
    }

    public String getReason() {
        return reason;
    }

    /** The payment's own transaction id ("MSB" + digits), empty when declined. */
    public String getTransactionId() {
        return transactionId;
    }

    /** The amount as "%.2f". */
    public String getAmount() {
        return amount;
    }

    /** JSON {"cardNumber": masked, "amount", "txnId", "cardType"}. */
    public String getTransactionData() {
        return transactionData;
    }
}
