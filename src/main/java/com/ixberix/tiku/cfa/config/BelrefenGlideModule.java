/*
 * Configures Glide to keep its disk cache in a glide folder under the app's disk cache directory,
 * with a fixed size cap.
 */
package com.ixberix.tiku.cfa.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.module.GlideModule;
import com.belrefen.common.util.FileUtils;

public class BelrefenGlideModule implements GlideModule {

	/**
	 * Glide磁盘缓存大小
	 */
	private static final int DISK_CACHE_SIZE = 250 * 1024 * 1024;

	@Override
	public void applyOptions(final Context context, GlideBuilder builder) {
		// Custom the disk cache directory
		builder.setDiskCache(new DiskCache.Factory() {

			@Override
			public DiskCache build() {
				return DiskLruCacheWrapper.get(
						FileUtils.getDiskCacheDir(context,
								"glide"),
						DISK_CACHE_SIZE);
			}
		});

	}

	@Override
	public void registerComponents(Context context, Glide glide) {

	}

}
