/*
 * Holds the shared image options and displayImage2, which turns resource ids into placeholder
 * drawables and shows a URL through the Universal Image Loader singleton. Static initialisation
 * runs in textual order. The first static block builds baseOptions from fadeInDisplayer and
 * RGB_565 decoding, then plainOptions and avatarOptions are built. displayImage2 clones
 * plainOptions at call time, and the singleton has to be initialised by
 * ImageLoaderManager.initImageLoader before any display call.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.widget.ImageView;

import app.live.sdk.image.callback.ImageLoadCallback;
import app.image.options.ImageOptions;
import app.live.helper.LiveAppUtils;

import com.netease.ccrecordlivesdk.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderHelper {

  /**
   * This field is declared above the static block, so it is already assigned when the block reads
   * it.
   */
  public static final BitmapDisplayer fadeInDisplayer = new FadeInBitmapDisplayer();

  //============================ uil除外的非官方图片加载接口 START============================
  static {
    ImageOptions.Builder builder = new ImageOptions.Builder();
    Bitmap.Config config = Bitmap.Config.RGB_565;
    if (config == null) {
      throw new IllegalArgumentException("bitmapConfig can't be null");
    }
    // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves bitmap
    // memory but drops alpha.
    builder.decodingOptions.inPreferredConfig = config;
    BitmapDisplayer displayer = fadeInDisplayer;
    if (displayer == null) {
      throw new IllegalArgumentException("displayer can't be null");
    }
    builder.displayer = displayer;
    // baseOptions is final and gets its only value here, even though its declaration comes further
    // down.
    baseOptions = builder.build();
  }

  //默认配置
  public static final ImageOptions baseOptions;

  public static void displayImage2(String url, ImageView imageView, int defLoadDrawId,
      int defResIdOnError, int defRoundRadius, ImageLoadCallback imageLoadCallback) {
    // A null view returns before any resource lookup or load is queued.
    if (null == imageView) {
      return;
    }

    Context context = imageView.getContext();
    Drawable defLoadDraw = null;
    // An id of 0 or less means no drawable, so that slot stays null in the options.
    if (defLoadDrawId > 0) {
      defLoadDraw = context.getResources().getDrawable(defLoadDrawId);
    }

    Drawable defResDrawOnErr = null;
    if (defResIdOnError > 0) {
      defResDrawOnErr = context.getResources().getDrawable(defResIdOnError);
    }

    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    // Starts from plainOptions (RGB_565 and the fade-in displayer) and adds the placeholders plus
    // memory and disk caching. IN_SAMPLE_POWER_OF_2 downscales while decoding by a power of two,
    // and considerExifParams applies EXIF orientation.
    builder.cloneFrom(plainOptions).showImageOnLoading(defLoadDraw)
        .showImageForEmptyUri(defResDrawOnErr).showImageOnFail(defResDrawOnErr).cacheInMemory(true)
        .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .considerExifParams(true);
    // Only a positive radius switches to a RoundedBitmapDisplayer. If the caller gave no callback,
    // an ImageViewLoadingListener is added so that the placeholder and error images are drawn
    // through the same rounded displayer. For example, radius 8 rounds both the photo and its
    // default image.
    if (defRoundRadius > 0) {
      RoundedBitmapDisplayer displayer = new RoundedBitmapDisplayer(defRoundRadius);
      builder.displayer(displayer);
      if (null == imageLoadCallback) {
        imageLoadCallback =
            new ImageViewLoadingListener(imageView, defResDrawOnErr, displayer);
      }
    }
    ImageLoader.getInstance()
        .displayImage(url, imageView, builder.build(), LiveAppUtils.wrapImageLoadingListener(imageLoadCallback));
  }
  //============================ uil除外的非官方图片加载接口 END ===========================

  /**
   * 官方uil接口创建的默认配置
   */
  public static final DisplayImageOptions plainOptions =
      new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
          .displayer(fadeInDisplayer).build();

  /**
   * Used by the subclass for avatar and plain URL loads. It shows default_image for empty or
   * failed URIs, has no loading placeholder, and uses the same caching, scaling and EXIF handling
   * as displayImage2.
   */
  public static final DisplayImageOptions avatarOptions =
      new DisplayImageOptions.Builder().cloneFrom(plainOptions)
          .showImageForEmptyUri(R.drawable.default_image)
          .showImageOnFail(R.drawable.default_image)
          .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).cacheOnDisk(true)
          .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

  static {
    new SparseArray<>(16);
    // Starting from a copy of baseOptions, this sets default_image for failed and empty URIs and
    // turns on both caches and EXIF handling.
    ImageOptions.Builder builder = new ImageOptions.Builder();
    // copy every setting of the base options into the new builder
    builder.imageResOnLoading = baseOptions.imageResOnLoading;
    builder.imageResForEmptyUri = baseOptions.imageResForEmptyUri;
    builder.imageResOnFail = baseOptions.imageResOnFail;
    builder.imageOnLoading = baseOptions.imageOnLoading;
    builder.imageForEmptyUri = baseOptions.imageForEmptyUri;
    builder.imageOnFail = baseOptions.imageOnFail;
    builder.cacheInMemory = baseOptions.cacheInMemory;
    builder.cacheOnDisk = baseOptions.cacheOnDisk;
    builder.imageScaleType = baseOptions.imageScaleType;
    // decodingOptions is assigned by reference, so the inPreferredConfig write below also lands in
    // the object baseOptions holds.
    builder.decodingOptions = baseOptions.decodingOptions;
    builder.considerExifParams = baseOptions.considerExifParams;
    builder.displayer = baseOptions.displayer;
    builder.imageResOnFail = builder.imageResForEmptyUri = R.drawable.default_image;
    builder.imageScaleType = 2;
    builder.cacheInMemory = true;
    builder.cacheOnDisk = true;
    builder.considerExifParams = true;
    Bitmap.Config config = Bitmap.Config.RGB_565;
    if (config == null) {
      throw new IllegalArgumentException("bitmapConfig can't be null");
    }
    builder.decodingOptions.inPreferredConfig = config;
    builder.build();
  }
}
