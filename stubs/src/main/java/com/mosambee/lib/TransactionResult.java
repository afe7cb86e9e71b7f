package com.mosambee.lib;

/**
 * Stand-in for the card-payment SDK's TransactionResult: the listener {@link MosCallback} reports
 * progress messages and the final outcome to.
 */
public interface TransactionResult {

    void onResult(ResultData resultData);

    void onCommand(String command);
}
