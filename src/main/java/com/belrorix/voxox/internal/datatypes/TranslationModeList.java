/*
 * Builds the list of translation modes for a chooser, one item per message direction: INBOUND,
 * OUTBOUND and ALL. Labels come from the translation_mode_names_array string resource, and the
 * item whose value matches the constructor's direction starts out selected.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;

import com.belrorix.voxox.R;

import java.util.ArrayList;

public class TranslationModeList extends ArrayList<TranslationModeList.TranslationModeItem> {
    
	public class TranslationModeItem {
		public boolean selected;
		public int value;
		public String label;
	}
	
	private final Context context;
	private Message2.MessageDirection direction = Message2.MessageDirection.ALL;
	public TranslationModeList(Context context , Message2.MessageDirection direction) {
		this.context = context;
		this.direction = direction;
		loadModes();
	}
	
	/**
	 * Labels pair with values by index, so items needs at least values.length entries; any extra
	 * labels are ignored.
	 */
	private void populate(CharSequence items[], int[] values) {
		for (int i=0 ; i<=values.length-1 ; i++) {
			TranslationModeItem aItem = new TranslationModeItem();
			aItem.label = items[i].toString();
			aItem.value = values[i];
			add(aItem);
		}
		selectMode(direction.ordinal());
	}
	
	private void loadModes() {
		// Item values are enum ordinals, so selectMode must also be given an ordinal.
		int[] values = {Message2.MessageDirection.INBOUND.ordinal(), Message2.MessageDirection.OUTBOUND.ordinal(), Message2.MessageDirection.ALL.ordinal()};
		populate(context.getResources().getStringArray(R.array.translation_mode_names_array),
				values);
	}

	/**
	 * Marks only the item with a matching value as selected and clears all the others; an
	 * unmatched value leaves none selected.
	 */
	public void selectMode(int direction) {
		for (int i=0 ; i<size() ; i++) {
			get(i).selected = get(i).value==direction ? true: false;
		}
	}

}
