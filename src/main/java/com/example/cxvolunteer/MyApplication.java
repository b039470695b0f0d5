/*
 * Application subclass that stores itself in a static field and initialises the universal image
 * loader with the default configuration in onCreate, so the loader is ready before any screen uses
 * it.
 */
package com.example.cxvolunteer;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	private static MyApplication instance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 加载中、地址为空和加载失败时都显示该图片
	 */
	public DisplayImageOptions getOptions(int drawableId) {
		// One drawable serves as the placeholder, empty-address image and failure image, and
		// loaded bitmaps are kept in memory.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableId)
				.showImageForEmptyUri(drawableId)
				.showImageOnFail(drawableId)
				.cacheInMemory(true)
				.build();
	}
}
