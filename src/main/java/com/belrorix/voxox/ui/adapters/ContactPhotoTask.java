package com.belrorix.voxox.ui.adapters;

import android.app.Activity;
import android.graphics.Bitmap;

import com.belrorix.voxox.utils.AvatarLoader;
import com.belrorix.voxox.utils.ContactPhotoLoader;

/**
 * Loads contact photos for ContactListAdapter, always through the adapter's appContext rather than
 * the Activity given to the constructor.
 */
class ContactPhotoTask extends ContactPhotoLoader {
	final ContactListAdapter adapter;

	ContactPhotoTask(ContactListAdapter adapter, Activity ctx) {
		super(ctx);
		this.adapter = adapter;
	}

	@Override
	protected Bitmap loadImage(Object o) {
		// The key must be an AvatarLoader.AvatarKey; any other type throws ClassCastException here.
		return loadImage(adapter.appContext, (AvatarLoader.AvatarKey) o);
	}
}
