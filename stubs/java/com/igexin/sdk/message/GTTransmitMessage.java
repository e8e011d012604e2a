package com.igexin.sdk.message;

/**
 * Stands in for the Getui SDK's pass-through message: the payload and ids of one push.
 */
public class GTTransmitMessage {
    private String clientId;
    private String messageId;
    private String payloadId;
    private String pkgName;
    private byte[] payload;

    public GTTransmitMessage(String clientId, String messageId, String payloadId, String pkgName, byte[] payload) {
        this.clientId = clientId;
        this.messageId = messageId;
        this.payloadId = payloadId;
        this.pkgName = pkgName;
        this.payload = payload;
    }

    public String getClientId() {
        return clientId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPayloadId() {
        return payloadId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public byte[] getPayload() {
        return payload;
    }
}
