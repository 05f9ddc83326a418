/*
 * Holds the login reply's fields as the parser sets them, one setter per element, together with
 * the envelope inherited from ApiResponse. The readers do not use the stored names. They go
 * through getters named for the session values they fill, so one field can be read under another
 * name: voxoxId comes back as the account id, key as the session key and sipPassword as the
 * license key. Fields the reply never set stay null, false or 0. The country code, country code
 * name and proxy port are always null here.
 */
package com.belrorix.voxox.api.response;

/**
 * Login reply (SignupParser). The setters follow the reply's elements; the getters are named by
 * their readers (LoginActivity, SessionManager.saveUserSession) and give the reply field that each
 * session key stands for.
 */
public class AccountInfo extends ApiResponse {
    private String did;
    /**
     * Sign-up country text; getCountryName returns it as given, with no lookup from a code.
     */
    private String signupCountry;
    private String smsNumber;
    private String smsCode;
    private String signupIp;
    private String clientVersion;
    private String email;
    /**
     * Read back by getAccountId, not by a getter of its own name.
     */
    private String voxoxId;
    private String iAccount;
    private String countryList;
    private String billingDate;
    private String textingSubscription;
    private String balance;
    private String productId;
    private String productName;
    /**
     * Returned by getLicenseKey; no getter carries the SIP password's own name.
     */
    private String sipPassword;
    private String cid;
    private String sipIp;
    private String turnIp;
    private String turnPassword;
    private String turnUsername;
    /**
     * Read back through getSessionKey.
     */
    private String key;
    /**
     * Defaults to false, so a reply without this element makes isNumberVerified false, and the
     * user is sent to SMS verification.
     */
    private boolean hasValidated;
    private boolean smsVerificationCancelled;
    private boolean hasPaymentValidated;
    private boolean active;
    private boolean banned;
    private boolean confirmationSent;
    /**
     * Stays 0 when the reply has no attempt count.
     */
    private int smsAttempts;

    public void setDid(String did) {
        this.did = did;
    }

    public void setSignupCountry(String signupCountry) {
        this.signupCountry = signupCountry;
    }

    public void setSmsNumber(String smsNumber) {
        this.smsNumber = smsNumber;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setSignupIp(String signupIp) {
        this.signupIp = signupIp;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVoxoxId(String voxoxId) {
        this.voxoxId = voxoxId;
    }

    public void setIAccount(String iAccount) {
        this.iAccount = iAccount;
    }

    public void setCountryList(String countryList) {
        this.countryList = countryList;
    }

    public void setBillingDate(String billingDate) {
        this.billingDate = billingDate;
    }

    public void setTextingSubscription(String textingSubscription) {
        this.textingSubscription = textingSubscription;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setSipIp(String sipIp) {
        this.sipIp = sipIp;
    }

    public void setTurnIp(String turnIp) {
        this.turnIp = turnIp;
    }

    public void setTurnPassword(String turnPassword) {
        this.turnPassword = turnPassword;
    }

    public void setTurnUsername(String turnUsername) {
        this.turnUsername = turnUsername;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setHasValidated(boolean hasValidated) {
        this.hasValidated = hasValidated;
    }

    public void setSmsVerificationCancelled(boolean smsVerificationCancelled) {
        this.smsVerificationCancelled = smsVerificationCancelled;
    }

    public void setHasPaymentValidated(boolean hasPaymentValidated) {
        this.hasPaymentValidated = hasPaymentValidated;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public void setConfirmationSent(boolean confirmationSent) {
        this.confirmationSent = confirmationSent;
    }

    public void setSmsAttempts(int smsAttempts) {
        this.smsAttempts = smsAttempts;
    }

    // the user id (params_104, read as the user id)
    public String getAccountId() {
        return this.voxoxId;
    }

    // the user key (params_1000)
    public String getSessionKey() {
        return this.key;
    }

    // the user's number, SIP user name (params_100)
    public String getDid() {
        return this.did;
    }

    // the number SMS verification starts with (params_102)
    public String getSmsNumber() {
        return this.smsNumber;
    }

    // the SIP server (params_107)
    public String getSipIp() {
        return this.sipIp;
    }

    // the SIP password, kept encrypted (params_108)
    public String getLicenseKey() {
        return this.sipPassword;
    }

    // TURN user, password and server (params_106, params_111, params_112)
    public String getTurnUsername() {
        return this.turnUsername;
    }

    public String getTurnPassword() {
        return this.turnPassword;
    }

    public String getTurnIp() {
        return this.turnIp;
    }

    /**
     * Returns the sign-up country exactly as the reply gave it, while getCountryCode and
     * getCountryCodeName below both return null.
     */
    public String getCountryName() {
        return this.signupCountry;
    }

    // false sends the user to SMS verification instead of the tabs (params_1024)
    public boolean isNumberVerified() {
        return this.hasValidated;
    }

    // The login reply carries no country code or proxy port.
    public String getCountryCode() {
        return null;
    }

    public String getCountryCodeName() {
        return null;
    }

    public String getProxyPort() {
        return null;
    }
}
