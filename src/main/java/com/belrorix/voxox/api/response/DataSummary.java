/*
 * Holds the data summary reply as the parser sets it, one setter per element, with find-me numbers
 * added one at a time as DataItem objects. SessionManager.saveDataSummary reads it back through
 * getters named for the session keys they fill. Some of these read a different field from the one
 * their name suggests. Every value stays text, so no number or flag is parsed here. A field the
 * reply never set stays null, and a group of getters at the end always returns null.
 */
package com.belrorix.voxox.api.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Data summary reply (ProvisioningParser). The setters follow the reply's elements; the getters
 * give SessionManager.saveDataSummary the reply field that each key stands for.
 */
public class DataSummary extends ApiResponse {
    /**
     * getSipIp returns this field, not sipServer; likewise getTurnIp reads turnIp, not turnServer.
     */
    private String sipIp;
    private String sipServer;
    private String turnIp;
    private String turnServer;
    private String turnPassword;
    private String turnUsername;
    private String username;
    /**
     * Read back by getUserKey for the stored user key, replacing the login value.
     */
    private String userKey;
    private String userId;
    private String did;
    private String displayDid;
    /**
     * The caller id; read through getCallerId rather than a getter named for the field.
     */
    private String cid;
    /**
     * Kept as the reply's text; the two-decimal display mentioned at getBalance is left to the
     * reader, so no rounding or parsing happens here.
     */
    private String balance;
    private String productId;
    private String callingPlan;
    private String textingPlanId;
    private String textingPlan;
    private String vmCount;
    private String faxCount;
    private String recCount;
    private String smsVerified;
    private String paymentVerified;
    /**
     * Text flag as the reply sends it; "1" means find-me is on, which the reader treats as
     * do-not-disturb off.
     */
    private String findmeOn;
    private String hasBanner;
    /**
     * Find-me numbers in the order the parser adds them; starts empty, never null.
     */
    private final List<DataItem> findmeNumbers = new ArrayList<DataItem>();

    public void setSipIp(String sipIp) {
        this.sipIp = sipIp;
    }

    public void setSipServer(String sipServer) {
        this.sipServer = sipServer;
    }

    public void setTurnIp(String turnIp) {
        this.turnIp = turnIp;
    }

    public void setTurnServer(String turnServer) {
        this.turnServer = turnServer;
    }

    public void setTurnPassword(String turnPassword) {
        this.turnPassword = turnPassword;
    }

    public void setTurnUsername(String turnUsername) {
        this.turnUsername = turnUsername;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setDisplayDid(String displayDid) {
        this.displayDid = displayDid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCallingPlan(String callingPlan) {
        this.callingPlan = callingPlan;
    }

    public void setTextingPlanId(String textingPlanId) {
        this.textingPlanId = textingPlanId;
    }

    public void setTextingPlan(String textingPlan) {
        this.textingPlan = textingPlan;
    }

    public void setVmCount(String vmCount) {
        this.vmCount = vmCount;
    }

    public void setFaxCount(String faxCount) {
        this.faxCount = faxCount;
    }

    public void setRecCount(String recCount) {
        this.recCount = recCount;
    }

    public void setSmsVerified(String smsVerified) {
        this.smsVerified = smsVerified;
    }

    public void setPaymentVerified(String paymentVerified) {
        this.paymentVerified = paymentVerified;
    }

    public void setFindmeOn(String findmeOn) {
        this.findmeOn = findmeOn;
    }

    public void setHasBanner(String hasBanner) {
        this.hasBanner = hasBanner;
    }

    /**
     * Appends without checking, so a number listed twice in the reply appears twice.
     */
    public void addFindmeNumber(DataItem item) {
        this.findmeNumbers.add(item);
    }

    // SIP server, TURN user, password and server: compared with the login values (params_1026-1028, params_1025)
    public String getSipIp() {
        return this.sipIp;
    }

    public String getTurnUsername() {
        return this.turnUsername;
    }

    public String getTurnPassword() {
        return this.turnPassword;
    }

    public String getTurnIp() {
        return this.turnIp;
    }

    // the user key (params_1000)
    public String getUserKey() {
        return this.userKey;
    }

    // the caller id (params_1003)
    public String getCallerId() {
        return this.cid;
    }

    // the balance, shown with two decimals (params_1004)
    public String getBalance() {
        return this.balance;
    }

    // find-me on, 1 or 0 (params_1014, the inverse of do-not-disturb)
    public String getFindMeOn() {
        return this.findmeOn;
    }

    /**
     * Returns the list itself, so a caller that changes it changes this summary too.
     */
    public List<DataItem> getFindMeNumbers() {
        return this.findmeNumbers;
    }

    // The summary reply carries none of these.
    public String getRemainingDataInMb() {
        return null;
    }

    public String getNetworkType() {
        return null;
    }

    public String getThankYouUrl() {
        return null;
    }

    public String getAddPromoUrl() {
        return null;
    }

    public String getChangePlanUrl() {
        return null;
    }

    public String getE911AddressUrl() {
        return null;
    }

    public String getFaqUrl() {
        return null;
    }

    public String getTopupUrl() {
        return null;
    }

    public String getAutoTopupUrl() {
        return null;
    }

    public String getRatesUrl() {
        return null;
    }

    public String getTransactionHistoryUrl() {
        return null;
    }

    public String getCurrencySymbol() {
        return null;
    }
}
