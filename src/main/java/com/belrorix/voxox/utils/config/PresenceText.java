package com.belrorix.voxox.utils.config;

import android.content.Context;

import com.belrorix.voxox.R;

public final class PresenceText {
	
	public static final class Placeholder {
		public static final String placeholder = null;
	}
	
	public static final class Presence2 {
		/**
		 * 1 available, 2 do-not-disturb, 3 and 4 both away. Any other value, including 0 and
		 * negatives, shows offline.
		 */
		public static final String statusText(Context context, int status) {
			String text;
			switch(status){
				case 1:
					text = context.getString(R.string.info_user_status_available);
					break;
				case 2:
					text = context.getString(R.string.info_user_msg_dnd);
					break;
				case 3:
					text = context.getString(R.string.info_user_msg_away);
					break;
				case 4:
					text = context.getString(R.string.info_user_msg_away);
					break;
				default:
					text = context.getString(R.string.info_user_msg_offline);
			}
			return text;
		}
		/**
		 * Null text falls back to the status string. The literal "Unknown" becomes the offline
		 * string. Any other text is returned unchanged.
		 */
		public static final String statusTextOrDefault(Context context, int status, String text) {
			if(null==text)
				text = statusText(context, status);
			else if(text.equals("Unknown"))
				text = statusText(context, 0);
			return text;					
		}
		public static final String statusTextOrEmpty(Context context, int status, String text) {
			// Status below 1 yields an empty string whatever text holds.
			return 1 > status ? "" : statusTextOrDefault(context, status, text);
		}
	}
	
}
