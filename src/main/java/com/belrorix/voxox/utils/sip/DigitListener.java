/*
 * Callback with one method, onDigit, that receives an int tone value.
 */
package com.belrorix.voxox.utils.sip;

public interface DigitListener {
	
	public void onDigit(int tone);

}
