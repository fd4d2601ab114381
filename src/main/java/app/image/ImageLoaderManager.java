/*
 * Initialises the Universal Image Loader singleton for the app and offers two loads that use
 * avatarOptions. initImageLoader looks for a readable and writable images folder under
 * StorageConfig.rootDir when external storage is mounted. It then configures a disk cache, a
 * memory cache, a downloader that carries the version and device serial, and a three-thread FIFO
 * queue. loadImage and displayImage3 depend on it having run first.
 */
package app.image;

import android.os.Environment;
import android.widget.ImageView;

import app.record.sdk.config.StorageConfig;
import app.device.DeviceInfo;
import app.live.sdk.image.callback.ImageLoadCallback;
import app.image.downloader.ImageDownloader;
import app.live.sdk.image.display.loader.ImageLoadingConfig;
import app.live.sdk.image.display.loader.ImageLoadingListenerWrapper;
import app.manager.AppContext;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.HashMap;

public class ImageLoaderManager extends ImageLoaderHelper {

  static {
    new HashMap<String, String>();
  }

  public static void initImageLoader(String tag) {
    File cacheDir = null;
    // The external storage state is read once and cached in DeviceInfo.cachedInfo, so later calls
    // reuse that first answer.
    if (DeviceInfo.cachedInfo == null) {
      DeviceInfo.cachedInfo = Environment.getExternalStorageState();
    }
    if (Environment.MEDIA_MOUNTED.equals(DeviceInfo.cachedInfo)) {
      cacheDir = new File(StorageConfig.rootDir + "/images");
      if (!cacheDir.isDirectory() || !cacheDir.exists()) {
        // A failed mkdirs is only logged, and the read/write check below then discards the folder.
        if (!cacheDir.mkdirs()) {
          CLog.w(tag, "new IMAGES_DIRECTORY failed!");
        }
      }
      if (!cacheDir.canRead() || !cacheDir.canWrite()) {
        // When no folder is usable, no disk cache is set here and only the memory cache is
        // configured.
        cacheDir = null;
      }
    }

    ImageLoaderConfiguration.Builder config =
        new ImageLoaderConfiguration.Builder(AppContext.getApplication()).threadPriority(Thread.NORM_PRIORITY);
    if (cacheDir != null) {
      LruDiskCache diskCache = null;
      try {
        // The limit is 1024 * 1024 * 50 = 52,428,800 bytes, and each file is named from the URI's
        // hash code. If construction throws, the error is logged and the null value is still
        // passed to diskCache.
        diskCache = new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), 1024 * 1024 * 50);
      } catch (Exception e) {
        CLog.e(tag, "new LruDiskCache error", e);
      }
      config.diskCache(diskCache);
    }

    config.tasksProcessingOrder(QueueProcessingType.FIFO);
    ImageDownloader imageDownloader = new ImageDownloader(AppContext.getApplication());
    AppContext.getApplication();
    String deviceSn = AppConfig.getDeviceSN();
    // The downloader carries a fixed version string and the device serial read from AppConfig.
    imageDownloader.appVersion = "1.0.9.2(440597)";
    imageDownloader.deviceSn = deviceSn;
    config.imageDownloader(imageDownloader);
    // Bitmaps kept in memory are capped at 480x800. The LRU memory cache holds 8 * 1024 * 1024 =
    // 8,388,608 bytes, and only one size of each image is kept in memory.
    config.memoryCacheExtraOptions(480, 800);
    config.threadPoolSize(3);
    config.memoryCache(new LRULimitedMemoryCache(8 * 1024 * 1024));
    config.memoryCacheSize(8 * 1024 * 1024);
    config.denyCacheImageMultipleSizesInMemory();
    ImageLoaderConfiguration imageLoaderConfiguration = config.build();
    ImageLoader.getInstance().init(imageLoaderConfiguration);
    // Library logging is turned off after init.
    L.writeLogs(false);
  }

  public static void loadImage(String strUrl, ImageLoadCallback imageListener) {
    ImageLoader imageLoader = ImageLoader.getInstance();
    ImageLoadingConfig loadingConfig = new ImageLoadingConfig();
    // A null callback passes a null listener. Otherwise the callback is wrapped with a new
    // ImageLoadingConfig. The bitmap goes only to the listener and is not set on any view.
    imageLoader.loadImage(strUrl, avatarOptions,
        imageListener == null ? null
            : new ImageLoadingListenerWrapper(loadingConfig, imageListener));
  }

  public static void displayImage3(String strUrl, ImageView imageView) {
    ImageLoader.getInstance().displayImage(strUrl, imageView, avatarOptions);
  }
}
