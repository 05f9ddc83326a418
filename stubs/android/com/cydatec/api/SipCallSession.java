// Stand-in for the SIP library's call session: the state of one call as the SIP service reports it (sent in intents as a Parcelable).
package com.cydatec.api;

import android.os.Parcel;
import android.os.Parcelable;

public class SipCallSession implements Parcelable {

    // The one-letter fields keep the names the app's subclass writes (PushCallService).
    protected long k;          // account id
    protected boolean i;       // incoming
    protected int s;           // flags
    protected String r;        // last status text (reason phrase)
    protected int q;           // last status code
    protected int g;           // call state: 0 none, 1 calling, 2 incoming, 3 early, 4 connecting, 5 confirmed, 6 disconnected
    protected int f;           // direction, 0 as the app writes it
    protected long p;          // call start, elapsedRealtime
    protected String h;        // remote contact URI

    protected int callId = -1;
    protected int lastReasonCode;
    protected boolean onHold;

    public SipCallSession() {
    }

    public SipCallSession(SipCallSession other) {
        k = other.k;
        i = other.i;
        s = other.s;
        r = other.r;
        q = other.q;
        g = other.g;
        f = other.f;
        p = other.p;
        h = other.h;
        callId = other.callId;
        lastReasonCode = other.lastReasonCode;
        onHold = other.onHold;
    }

    public int getCallId() {
        return callId;
    }

    public int getCallState() {
        return g;
    }

    public boolean isEnded() {
        return g == 6;
    }

    public boolean isOnHold() {
        return onHold;
    }

    public String getRemoteContact() {
        return h;
    }

    public boolean isIncoming() {
        return i;
    }

    public int getLastStatusCode() {
        return q;
    }

    public int getLastReasonCode() {
        return lastReasonCode;
    }

    public String getLastStatusText() {
        return r;
    }

    public long getAccountId() {
        return k;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(k);
        out.writeInt(i ? 1 : 0);
        out.writeInt(s);
        out.writeString(r);
        out.writeInt(q);
        out.writeInt(g);
        out.writeInt(f);
        out.writeLong(p);
        out.writeString(h);
        out.writeInt(callId);
        out.writeInt(lastReasonCode);
        out.writeInt(onHold ? 1 : 0);
    }

    public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
        @Override
        public SipCallSession createFromParcel(Parcel in) {
            SipCallSession session = new SipCallSession();
            session.k = in.readLong();
            session.i = in.readInt() != 0;
            session.s = in.readInt();
            session.r = in.readString();
            session.q = in.readInt();
            session.g = in.readInt();
            session.f = in.readInt();
            session.p = in.readLong();
            session.h = in.readString();
            session.callId = in.readInt();
            session.lastReasonCode = in.readInt();
            session.onHold = in.readInt() != 0;
            return session;
        }

        @Override
        public SipCallSession[] newArray(int size) {
            return new SipCallSession[size];
        }
    };
}
