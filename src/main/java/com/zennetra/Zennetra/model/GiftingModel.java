/*
 * Collects a gift's details: message, recipient contact and name, sender phone and from text,
 * e-card title and image, and a gift type. Values come in through the four-argument constructor or
 * the setters and go out through the getters; nothing is checked on the way in.
 */
package com.zennetra.Zennetra.model;

import com.zennetra.Zennetra.util.Tools;

public class GiftingModel {

    private String mGiftMessage;

    private String mEmail;

    private String mPhone;
    private String mSenderPhone;

    private String mFrom;

    private String mRecipientFirstName;
    private String mRecipientLastName;

    private String mEcardTitle;
    private String mEcardImageUrl;

    private GiftType mGiftType;

    public static enum GiftType {
        GIFT_TYPE_SCHEDULED_BY_SENDER,
        GIFT_TYPE_SCHEDULED_BY_RECIPIENT
    }

    public GiftingModel(){
    }

    /**
     * Sets only message, email, phone and gift type; the recipient names, sender phone, from text
     * and e-card fields stay null until their setters are called.
     */
    public GiftingModel(String message, String email, String phoneNumber, GiftType model) {
        mGiftMessage = message;
        mEmail = email;
        mPhone = phoneNumber;
        mGiftType = model;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getEcardImageUrl() {
        return mEcardImageUrl;
    }

    public String getEcardTitle() {
        return mEcardTitle;
    }

    public String getGiftMessage() {
        return mGiftMessage;
    }

    public GiftType getGiftType() {
        return mGiftType;
    }

    public String getPhone() {
        return mPhone;
    }

    /**
     * Strips every run of non-digits, so "(555) 010-2000" becomes "5550102000"; mPhone must be set
     * first, or replaceAll on null throws NullPointerException.
     */
    public String getSanitizedPhone(){
        return mPhone.replaceAll("\\D+","");
    }

    public String getRecipientFirstName() {
        return mRecipientFirstName;
    }

    public String getRecipientLastName() {
        return mRecipientLastName;
    }

    public String getSenderPhone() {
        return mSenderPhone;
    }

    /**
     * Passes the raw mEmail and mPhone to Tools.notEmpty; the phone is not run through
     * getSanitizedPhone first.
     */
    public boolean hasRecipientInfo(){
        return Tools.notEmpty(mEmail, mPhone);
    }

    public void setEcardImageUrl(String ecardImageUrl) {
        mEcardImageUrl = ecardImageUrl;
    }

    public void setEcardTitle(String ecardTitle) {
        mEcardTitle = ecardTitle;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public void setGiftMessage(String giftMessage) {
        mGiftMessage = giftMessage;
    }

    public void setGiftType(GiftType giftType) {
        mGiftType = giftType;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setRecipientFirstName(String recipientFirstName) {
        mRecipientFirstName = recipientFirstName;
    }

    public void setRecipientLastName(String recipientLastName) {
        mRecipientLastName = recipientLastName;
    }

    public void setSenderPhone(String senderPhone) {
        mSenderPhone = senderPhone;
    }
}
