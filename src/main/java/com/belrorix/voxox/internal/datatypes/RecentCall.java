/*
 * Holds a call's number, direction, status and duration behind getters, and toString formats them
 * as brace-wrapped fields for logging.
 */
package com.belrorix.voxox.internal.datatypes;

public class RecentCall{

    public enum CallStatus {

        DECLINED, NOTSEEN, ANSWERED,ISSUED;

    }

    private long duration;
    private CallStatus status;
    private boolean incoming;
    private String number;

    public long getDuration() {
        return duration;
    }
    
    public CallStatus getStatus() {
        return status;
    }
    
    public boolean isIncoming() {
        return incoming;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();        
        builder.append("RecentCall { ")
               .append("{Phone Number : ").append(getNumber()).append("} ")
               .append("{Incoming : ").append(isIncoming()).append("} ")
               .append("{Seen : ").append(getStatus().ordinal()).append("} ")                           
               .append("{Duration : ").append(getDuration()).append("} ");                                    
        return builder.toString();
    }
}
