package com.belrorix.voxox.ui.calls;

/**
 * A view of the in-call grid that lets go of what it holds before the grid removes it.
 */
interface DetachableView {

	void detach();
}
