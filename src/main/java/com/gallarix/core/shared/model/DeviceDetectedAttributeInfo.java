package com.gallarix.core.shared.model;

/**
 * A threat raised by an attribute detected on the device, such as an SMS phishing message; the
 * message it came from is named by thread id, message id and sender address.
 */
public class DeviceDetectedAttributeInfo extends BasicThreatModel {

    private String key;
    private String value;
    private String title;
    private String msgThreadId;
    private String msgId;
    private String msgAddress;

    public DeviceDetectedAttributeInfo() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getMsgThreadId() {
        return msgThreadId;
    }

    public void setMsgThreadId(final String msgThreadId) {
        this.msgThreadId = msgThreadId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(final String msgId) {
        this.msgId = msgId;
    }

    public String getMsgAddress() {
        return msgAddress;
    }

    public void setMsgAddress(final String msgAddress) {
        this.msgAddress = msgAddress;
    }
}
