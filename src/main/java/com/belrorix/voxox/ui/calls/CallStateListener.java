package com.belrorix.voxox.ui.calls;

import com.cydatec.api.SipCallSession;

/**
 * Gets call state changes. Each update carries the state code and the session it belongs to.
 */
public interface CallStateListener {

	/**
	 * Listener for call state changes.
	 *  
	 * @param callState
	 * @param currentCallInfo
	 */
	void onCallUpdate(int callState, SipCallSession currentCallInfo);
}
