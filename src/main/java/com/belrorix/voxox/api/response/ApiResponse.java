package com.belrorix.voxox.api.response;

/**
 * The envelope of every REST reply, as parser.ResponseParser reads it: the status text, the fault
 * message and a scalar return value.
 */
public class ApiResponse {
    private String status;
    private String errorMessage;
    private String value;

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return "success".equalsIgnoreCase(this.status);
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
