package com.belrorix.voxox.ui.calls;

/**
 * Lays the grid's cells out again once its size has settled.
 */
class LayoutRetryRunnable implements Runnable {

	final InCallInfoGrid grid;

	LayoutRetryRunnable(InCallInfoGrid grid) {
		this.grid = grid;
	}

	@Override
	public void run() {
		grid.relayoutChildren();
	}
}
