package com.belrorix.voxox.ui;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Notified when the tab holding this fragment is hidden or shown.
 */
public interface TabVisibilityListener
{
	/**
	 * Called with false for the tab being left before true for the tab being shown.
	 */
	public abstract void onTabVisibilityChanged (SherlockFragmentActivity activity, boolean isVisible);
}
