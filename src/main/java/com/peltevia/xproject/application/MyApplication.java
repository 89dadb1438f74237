/*
 * Application subclass whose onCreate stores the instance in a static field, configures the global
 * ImageLoader, initialises ShareSDK and creates one MediaPlayer kept in a static field. These
 * statics are set only once the system has run onCreate.
 */
package com.peltevia.xproject.application;

import android.app.Application;
import android.media.MediaPlayer;

import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class MyApplication extends Application {

	public static MyApplication instance;
	public static MediaPlayer mediaPlayer;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		initLoader();
		ShareSDK.initSDK(this);
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * Before onCreate has run, this builds a MyApplication with new; that object never runs
	 * onCreate, so none of its setup happens.
	 */
	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	/**
	 * Ends the whole process at once with status 0.
	 */
	public void exit() {
		System.exit(0);
	}

	@SuppressWarnings("deprecation")
	private void initLoader() {
		// Caps the memory cache at 2 * 1024 * 1024 = 2097152 bytes and keeps decoded images at
		// most 480x800, one size per image. Loader threads run at priority 1 + 2 = 3, with 5000 ms
		// connect and 30000 ms read timeouts.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCacheExtraOptions(480, 800).threadPriority(Thread.MIN_PRIORITY + 2)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5000, 30000)) // connectTimeout
																								// (5
																								// s),
																								// readTimeout
																								// (30
																								// s)超时时间
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
}
