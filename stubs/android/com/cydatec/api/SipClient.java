// Stand-in for the SIP library's service interface (AIDL style), served in-process by com.cydatec.service.SipService.
package com.cydatec.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface SipClient extends IInterface {

    /** Places a call to a SIP URI from an account; "pushcall..." picks up a call announced by push. */
    void makeCall(String callee, int accountId, Bundle options) throws RemoteException;

    /** The current call (the newest one still running, else the one that just ended), or null. */
    SipCallSession getCallInfo() throws RemoteException;

    MediaState getMediaState() throws RemoteException;

    /** Answers an incoming ringing call; a code of 300 or more rejects it with that code. */
    void answer(int callId, int statusCode) throws RemoteException;

    /** Ends a call; for an incoming ringing call the code (486 busy, 603 decline) is the answer. */
    void hangup(int callId, int statusCode) throws RemoteException;

    void hold(int callId) throws RemoteException;

    void unhold(int callId) throws RemoteException;

    /** Sends the digit of a KeyEvent key code (0-9, *, #) on a connected call. */
    void sendDtmf(int callId, int keyCode) throws RemoteException;

    void setMicrophoneMute(boolean on) throws RemoteException;

    void setSpeakerphoneOn(boolean on) throws RemoteException;

    void setBluetoothOn(boolean on) throws RemoteException;

    void setSpeakerVolume(int port, float value) throws RemoteException;

    void setMicrophoneVolume(int port, float value) throws RemoteException;

    void setEchoCancellation(boolean on) throws RemoteException;

    /** Audio levels of the current call: rx in bits 8-15, tx in bits 0-7. */
    long getRxTxLevel(int port) throws RemoteException;

    abstract class SipServiceStub extends Binder implements SipClient {

        static final String DESCRIPTOR = "com.cydatec.api.SipClient";

        public SipServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SipClient asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof SipClient ? (SipClient) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
