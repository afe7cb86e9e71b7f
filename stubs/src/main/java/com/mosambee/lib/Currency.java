package com.mosambee.lib;

/** Stand-in for the card-payment SDK's Currency: the one currency the micro-ATM SDK names. */
public enum Currency {
    INR
}
