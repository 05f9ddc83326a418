package com.belrorix.voxox.utils;

import android.content.Context;

import com.belrorix.voxox.utils.tasks.MultipartPostTask;

import java.io.File;
import java.util.List;

/**
 * Prepares the media files of an outgoing message for sending (the screens have already
 * re-encoded them and made the thumbnail) by uploading them.
 */
public class MediaProcessor {
	private final Context context;

	public MediaProcessor(Context context) {
		this.context = context;
	}

	/**
	 * Uploads the full size file, then its thumbnail, and adds the URL of each in that order, so
	 * the indexes follow the MediaStorage.ImageSize codes. A failed upload ends the list there.
	 */
	public void process(List<File> files, List<String> uris) {
		for (File file : files) {
			String url = MultipartPostTask.post(this.context, file, "");
			if (url == null) {
				break;
			}
			uris.add(url);
		}
	}
}
