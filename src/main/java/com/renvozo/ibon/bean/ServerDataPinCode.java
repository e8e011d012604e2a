/*
 * Holds the two fields that Gson fills from the data of a pickup-code reply; each stays null when
 * the reply lacks it.
 */
package com.renvozo.ibon.bean;

/**
 * A pickup code from the print server and its deadline in epoch milliseconds.
 */
public class ServerDataPinCode {
    private String pincode;
    private String deadline;

    public String getPincode() {
        return pincode;
    }

    public String getDeadline() {
        return deadline;
    }
}
