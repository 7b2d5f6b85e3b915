package com.gallarix.core.shared.model;

/**
 * The SMS message behind a phishing threat; stored as JSON in the threat row's extra column.
 */
public class SMSPhishingExtraData {

    private String msgThreadId;
    private String msgId;
    private String msgAddress;

    public SMSPhishingExtraData(String msgThreadId, String msgId, String msgAddress) {
        this.msgThreadId = msgThreadId;
        this.msgId = msgId;
        this.msgAddress = msgAddress;
    }

    public String getMsgThreadId() {
        return msgThreadId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgAddress() {
        return msgAddress;
    }
}
