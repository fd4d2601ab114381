/*
 * Mutable holder for image display settings. It is filled through the nested Builder, whose public
 * fields start at defaults and are copied one by one by build.
 */
package app.image.options;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Display options of an image (the fields of UIL's DisplayImageOptions).
 */
public class ImageOptions {
    public int imageResOnLoading;
    public int imageResForEmptyUri;
    public int imageResOnFail;
    public Drawable imageOnLoading;
    public Drawable imageForEmptyUri;
    public Drawable imageOnFail;
    public boolean cacheInMemory;
    public boolean cacheOnDisk;
    public int imageScaleType;
    public BitmapFactory.Options decodingOptions;
    public boolean considerExifParams;
    public BitmapDisplayer displayer;

    public static class Builder {
        public int imageResOnLoading = 0;
        public int imageResForEmptyUri = 0;
        public int imageResOnFail = 0;
        public Drawable imageOnLoading = null;
        public Drawable imageForEmptyUri = null;
        public Drawable imageOnFail = null;
        /**
         * Both caches stay off unless a caller turns them on.
         */
        public boolean cacheInMemory = false;
        public boolean cacheOnDisk = false;
        public int imageScaleType = 0;
        /**
         * Each builder creates its own BitmapFactory.Options, but build hands that same object to
         * every ImageOptions it makes, so changing it afterwards affects all of them.
         */
        public BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        public boolean considerExifParams = false;
        public BitmapDisplayer displayer = null;

        /**
         * build can be called repeatedly. Primitive fields are copied, while the drawables,
         * decoding options and displayer are shared by reference.
         */
        public ImageOptions build() {
            ImageOptions options = new ImageOptions();
            options.imageResOnLoading = imageResOnLoading;
            options.imageResForEmptyUri = imageResForEmptyUri;
            options.imageResOnFail = imageResOnFail;
            options.imageOnLoading = imageOnLoading;
            options.imageForEmptyUri = imageForEmptyUri;
            options.imageOnFail = imageOnFail;
            options.cacheInMemory = cacheInMemory;
            options.cacheOnDisk = cacheOnDisk;
            options.imageScaleType = imageScaleType;
            options.decodingOptions = decodingOptions;
            options.considerExifParams = considerExifParams;
            options.displayer = displayer;
            return options;
        }
    }
}
