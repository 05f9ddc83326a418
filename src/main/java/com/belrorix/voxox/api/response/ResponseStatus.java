/*
 * Holds the sign-up reply. Success is decided by a boolean that the parser sets, not by the
 * envelope's status text.
 */
package com.belrorix.voxox.api.response;

/**
 * Sign-up reply. Its own success flag decides, and the fault string is its error message.
 */
public class ResponseStatus extends ApiResponse {
    private boolean success;
    private String userId;
    private int faultCode;

    /**
     * Ignores the inherited status text. Until setSuccess(true) is called, the reply counts as
     * failed even when its status reads "success".
     */
    @Override
    public boolean isSuccess() {
        return this.success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Stores the fault string as the envelope's error message, so getErrorMessage returns it.
     */
    public void setFaultString(String faultString) {
        setErrorMessage(faultString);
    }

    public int getErrorCode() {
        return this.faultCode;
    }

    public void setFaultCode(int faultCode) {
        this.faultCode = faultCode;
    }
}
