package com.belrorix.voxox.ui.calls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.internal.view.menu.ActionMenuPresenter;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;

/**
 * Presents the in-call menu as a strip of buttons. Each button view takes its item's id, so the
 * controls can find a button (the audio routing menu is anchored to the speaker button).
 */
class InCallMenuPresenter extends ActionMenuPresenter {

	final InCallControls controls;

	InCallMenuPresenter(InCallControls controls, Context context) {
		super(context);
		this.controls = controls;
	}

	@Override
	public View getItemView(MenuItemImpl item, View convertView, ViewGroup parent) {
		View itemView = super.getItemView(item, convertView, parent);
		itemView.setId(item.getItemId());
		return itemView;
	}
}
