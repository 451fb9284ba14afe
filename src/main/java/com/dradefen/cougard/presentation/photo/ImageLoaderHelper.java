/*
 * Configures the Universal Image Loader singleton and offers static shortcuts that load an image
 * into an ImageView with a placeholder and one of this package's displayers. init must run before
 * any show method, because every show method goes through ImageLoader.getInstance(). init sets the
 * memory cache to a quarter of the heap, a 100 MB LRU disk cache under the app cache directory,
 * five worker threads, FIFO order and default options. Each show method builds its own options
 * with getDisplayOptions, which switch to ARGB_8888, exact scaling and EXIF handling, with caching
 * on unless disableCache is set.
 */
package com.dradefen.cougard.presentation.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.dradefen.cougard.tool.FileUtils;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;

public class ImageLoaderHelper {
    /**
     * maxMemory gives the heap limit in bytes, so a 256 MB heap yields a 64 MB memory cache below.
     */
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    private static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4; // 内存缓存最大为1/4 heap size
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    private static final int MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024; // 磁盘缓存最大为100M
    private static final String IMAGE_PIPELINE_CACHE_DIR = "image_cache"; // 缓存目录

    public static void init(Context context) {
        //初始化加载参数
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false) //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中 true 开启磁盘缓存
                .considerExifParams(false) //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new FadeInBitmapDisplayer(300, true, false, false)) // 图片加载好后渐入的动画时间
                .bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型 RGB_565比ARGB_8888小一半
                .build();
        //创建配置过的ImageLoader
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY is 5, so loader threads run at priority 3.
        config.threadPriority(Thread.NORM_PRIORITY - 2); //加载图片的线程优先级
        config.threadPoolSize(5); //加载图片的线程数
        //当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
        config.denyCacheImageMultipleSizesInMemory();

        //设置缓存的内存大小
        config.memoryCache(new LruMemoryCache(MAX_MEMORY_CACHE_SIZE));
        config.memoryCacheSize(MAX_MEMORY_CACHE_SIZE);

        //设置缓存文件的名字
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator()); //将保存的时候的URI名称用MD5 加密
        config.diskCacheSize(MAX_DISK_CACHE_SIZE); // 100 MB sd卡(本地)缓存的最大值

        // The application context's cache directory is used, so the cache does not depend on which
        // Activity called init; mkdir creates only the last folder.
        File cacheDir = context.getApplicationContext().getCacheDir();
        File imageCacheDir = new File(cacheDir, IMAGE_PIPELINE_CACHE_DIR);
        if (!imageCacheDir.exists()) {
            imageCacheDir.mkdir();
        }

        try {
            config.diskCache(new LruDiskCache(imageCacheDir, new Md5FileNameGenerator(), MAX_DISK_CACHE_SIZE));
        } catch (IOException e) {
            // 使用默认磁盘缓存，大小仍受 diskCacheSize 限制
        }

        //将配置过的ImageLoader对象设置够ImageLoader
        config.tasksProcessingOrder(QueueProcessingType.FIFO);
        // Every show method here passes its own options, so these defaults (no memory cache,
        // fade-in, RGB_565) reach only callers that pass none.
        config.defaultDisplayImageOptions(options);
        ImageLoader.getInstance().init(config.build());

        // Turns off the library's log output for the whole process.
        L.disableLogging();
    }

    public static void showImage(Context context, String uri, ImageView image, int placeholder, boolean disableCache) {
        // With a null displayer the options come from a fresh builder, so the library's own
        // default displayer is used rather than the fade-in set in init.
        ImageLoader.getInstance().displayImage(uri, image, getDisplayOptions(null, placeholder, disableCache));
    }

    public static void showRoundCornerImage(Context context, Uri uri, ImageView image, int roundCornerRadius, int placeholder, boolean disableCache) {
        // The Uri is first turned into a path string by FileUtils.getRealFilePath, and that path
        // is passed to the loader.
        ImageLoader.getInstance().displayImage(FileUtils.getRealFilePath(context, uri), image, getDisplayOptions(new CenterCropRoundedBitmapDisplayer(roundCornerRadius), placeholder, disableCache));
    }

    public static void showRoundCornerImage(Context context, String url, ImageView image, int roundCornerRadius, int placeholder, boolean disableCache) {
        ImageLoader.getInstance().displayImage(url, image, getDisplayOptions(new CenterCropRoundedBitmapDisplayer(roundCornerRadius), placeholder, disableCache));
    }

    public static void showBlurRoundCornerImage(Context context, String uri, ImageView image, int roundCornerRadius, int placeholder, boolean disableCache) {
        // The given radius is used for the corners; the blur keeps BlurRoundedBitmapDisplayer's
        // default radius of 60.
        ImageLoader.getInstance().displayImage(uri, image, getDisplayOptions(new BlurRoundedBitmapDisplayer(roundCornerRadius), placeholder, disableCache));
    }

    public static void showCircleImage(Context context, Uri uri, ImageView image, int placeholder) {
        // Unlike the String overloads, this one uses the library's CircleBitmapDisplayer and not
        // CenterCropCircleBitmapDisplayer.
        ImageLoader.getInstance().displayImage(FileUtils.getRealFilePath(context, uri), image, getDisplayOptions(new CircleBitmapDisplayer(), placeholder, false));
    }

    public static void showCircleImage(Context context, String url, ImageView image, int placeholder) {
        ImageLoader.getInstance().displayImage(url, image, getDisplayOptions(new CenterCropCircleBitmapDisplayer(), placeholder, false));
    }

    public static void showBlurCircleImage(Context context, int roundCornerRadius, String url, ImageView image, int placeholder) {
        // The blur radius is fixed at 10, with no stroke.
        ImageLoader.getInstance().displayImage(url, image, getDisplayOptions(new CenterCropCircleBitmapDisplayer(null, 0, 10), placeholder, false));
    }

    public static void showCircleImage(Context context, String url, ImageView image, int placeholder, boolean disableCache) {
        ImageLoader.getInstance().displayImage(url, image, getDisplayOptions(new CenterCropCircleBitmapDisplayer(), placeholder, disableCache));
    }

    public static void showCircleDrawableResource(String url, ImageView image) {
        // A placeholder of 0 means no resource is shown while loading, for an empty uri or on
        // failure.
        ImageLoader.getInstance().displayImage(url, image, getDisplayOptions(new CenterCropCircleBitmapDisplayer(), 0, false));
    }

    public static DisplayImageOptions getDisplayOptions(BitmapDisplayer displayer, int placeholder, boolean disableCache) {
        // One placeholder covers loading, empty uri and failure, and disableCache turns off the
        // memory cache and the disk cache together.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(!disableCache) //设置下载的图片是否缓存在内存中
                .cacheOnDisk(!disableCache) //设置下载的图片是否缓存在SD卡中 true 开启磁盘缓存
                .considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.ARGB_8888) //设置图片的解码类型 RGB_565比ARGB_8888小一半
                .imageScaleType(ImageScaleType.EXACTLY);

        // With no displayer given, the builder's default is kept.
        if (displayer != null) {
            builder = builder.displayer(displayer);
        }

        return builder.build();
    }

    public static void clearCache() {
        // Clears both caches for every image, not only images loaded through this helper.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();

    }
}
