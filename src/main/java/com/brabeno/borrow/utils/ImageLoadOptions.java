/*
 * Builds one DisplayImageOptions with memory and disk caching on first call, then returns that
 * same object on every later call.
 */
package com.brabeno.borrow.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoadOptions {

	private static DisplayImageOptions options;

	public static DisplayImageOptions getOptions() {
		if (options == null)
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).build();
		return options;
	}
}
