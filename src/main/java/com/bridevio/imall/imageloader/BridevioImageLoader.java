/*
 * Lazily builds one shared Universal Image Loader and supplies the display-option presets callers
 * pass to it. The first call to getLoaer configures the library singleton with one low-priority
 * worker thread, a last-in-first-out task queue, a weak-reference memory cache and an unlimited
 * disk cache in an app-owned directory whose file names are MD5 hashes of the image URIs.
 * optionOndisk becomes the default for any displayImage call made without its own options. The
 * other static methods return per-call presets for rounded, uncached-rounded and fading album
 * images.
 */
package com.bridevio.imall.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.bridevio.imall.activity.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class BridevioImageLoader {

	/**
	 * Stays null until the first getLoaer call, then holds the library's singleton instance.
	 */
	private static  ImageLoader loader;
	
	/**
	 * Later calls return the stored loader at once and ignore their context, so the configuration
	 * is fixed by whichever caller comes first.
	 */
	public static ImageLoader getLoaer(Context context) {
		if(loader == null) {
			//首先获取储存器缓存路径
			String cachePath;
			if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				cachePath = Environment.getExternalStorageDirectory() + File.separator + "mCaches";
			} else {
				cachePath = context.getApplicationContext().getFilesDir().getPath() + File.separator + "mCaches";
			}
			//创建商城图片缓存目录
			File cacheDir = StorageUtils.getOwnCacheDirectory(context, "Bridevio_Mall/image");
			//创建加载器配置
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
												.threadPoolSize(1)//设置线程池最大线程数
												.threadPriority(Thread.NORM_PRIORITY - 2)//设置线程优先级别
												.memoryCache(new WeakMemoryCache())//设置弱引用内存缓存
												.diskCacheFileNameGenerator(new Md5FileNameGenerator()) //设置MD5描述文件系统缓存文件名
												.tasksProcessingOrder(QueueProcessingType.LIFO)//设置线程队列
												.diskCache(new UnlimitedDiscCache(cacheDir,null,new Md5FileNameGenerator()))//配置文件系统缓存
												.defaultDisplayImageOptions(BridevioImageLoader.optionOndisk(context.getApplicationContext())) //设置默认展示参数
												.build();//构建加载器配置
			// The field and the init call both refer to the same library singleton, so init must
			// complete before any displayImage call made through the returned loader.
			loader = ImageLoader.getInstance();
			ImageLoader.getInstance().init(configuration);//初始化加载器配置
		}
		return loader;
	}
	
	/**
	 * @Description 默认展示参数，使用内存缓存和磁盘缓存
	 */
	public static DisplayImageOptions optionOndisk(Context context) {
		// ImageScaleType.NONE decodes at full size, and RGB_565 keeps that affordable at 2 bytes
		// per pixel instead of 4: a 1000x1000 image takes about 2 MB rather than 4 MB. The same
		// drawable is shown for an empty URI, while loading and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.NONE)
			.cacheInMemory(true)//设置下载图片是否使用内存缓存
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)//是否考虑JPEG图像EXIF参数，旋转功能
			.displayer(new SimpleBitmapDisplayer())//可以设置为圆角
			.showImageForEmptyUri(R.drawable.a01)//设置空路径回调图片
	        .showImageOnLoading(R.drawable.a01) //设置图片在加载怎显示的图片
	        .showImageOnFail(R.drawable.a01)//设置加载失败所显示的图片
		    .cacheOnDisk(true)  
		    .build();
		return options;
		
	}
	
	
	/**
	 * @Description 圆角展示参数，使用内存缓存和磁盘缓存
	 */
	public static DisplayImageOptions round(Context context) {
		// RoundedBitmapDisplayer(90) rounds corners with a 90-pixel radius. showStubImage and
		// cacheOnDisc are the library's older names for showImageOnLoading and cacheOnDisk, so
		// disk caching is switched on twice with the same effect.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)//设置下载图片是否使用内存缓存
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(90))//可以设置为圆角90
			.showStubImage(R.drawable.touming)//设置图片在下载期间显示的图片
		    .cacheOnDisc()
		    .build();
		return options;
	}
	
	/**
	 * @Description 圆角展示参数
	 */
	public static DisplayImageOptions roundNoCache(Context context) {
		// Same rounded look as round, but the images are held only in the memory cache and never
		// written to disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)//设置下载图片是否使用内存缓存
			.cacheOnDisk(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(90))//可以设置为圆角90
			.showStubImage(R.drawable.touming)//设置图片在下载期间显示的图片
		    .cacheOnDisc(false)
		    .build();
		return options;
	}
	
	
	/**
	 * @Description 相册展示参数，淡入显示并使用内存缓存
	 */
	public static DisplayImageOptions AlbumOptions(Context context) {
		// ARGB_4444 keeps transparency at 2 bytes per pixel, and each image fades in over 400 ms.
		// Only memory caching is requested, so disk caching stays at the builder's default of off.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		    .bitmapConfig(Bitmap.Config.ARGB_4444)
		    .displayer(new FadeInBitmapDisplayer(400))
		    .cacheInMemory()
		    .build();

		return options;
	}
}
