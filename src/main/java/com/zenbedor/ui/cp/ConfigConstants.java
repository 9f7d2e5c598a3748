/*
 * Sets up and hands out the Fresco image-pipeline settings and view helpers.
 * getImagePipelineConfig builds the pipeline config lazily: a bitmap memory cache sized to a tenth
 * of the heap, a main and a small-image disk cache under the same base directory, and an OkHttp
 * network fetcher. The other helpers build rounded corners, drawee hierarchies, controllers,
 * decode options and size-limited image requests for InstrumentedDraweeView.
 * getGenericDraweeHierarchy reads the public static sPlaceholderDrawable and sErrorDrawable at
 * call time, so whatever they hold when a hierarchy is built is what that hierarchy shows.
 */
package com.zenbedor.ui.cp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder;
import com.facebook.imagepipeline.backends.okhttp.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zenbedor.base.utils.KwDirs;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;

public class ConfigConstants {
    private ConfigConstants() {}

    /**
     * Sizes are in bytes, and ByteConstants.MB is 1024 * 1024, so 50 MB here is 52,428,800 bytes;
     * the main cache uses this and the two lower limits below.
     */
    public static final int MAX_DISK_CACHE_SIZE = 50 * ByteConstants.MB;
    public static final int MAX_DISK_CACHE_LOW_SIZE = 30 * ByteConstants.MB;
    public static final int MAX_DISK_CACHE_VERYLOW_SIZE = 10 * ByteConstants.MB;
    /**
     * Limits meant for the small-image disk cache; configureCaches uses the low and very-low ones
     * for that cache.
     */
    public static final int MAX_SMALL_DISK_CACHE_SIZE = 20 * ByteConstants.MB;
    public static final int MAX_SMALL_DISK_LOW_CACHE_SIZE = 10 * ByteConstants.MB;
    public static final int MAX_SMALL_DISK_VERYLOW_CACHE_SIZE = 5 * ByteConstants.MB;

    /**
     * These become subdirectory names under the shared base directory, which keeps the two disk
     * caches in separate folders.
     */
    private static final String IMAGE_PIPELINE_CACHE_DIR = "fresco_cache";
    private static final String IMAGE_PIPELINE_SMALL_CACHE_DIR = "fresco_small_cache";

    public static Drawable sPlaceholderDrawable;
    public static Drawable sErrorDrawable;
    private static ImagePipelineConfig sImagePipelineConfig;

    /**
     * maxMemory returns a long that is cast to int, so the heap figure is taken once, when the
     * class loads.
     */
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    /**
     * Worked example: a 256 MB heap (268,435,456 bytes) gives 26,843,545 bytes after integer
     * division by 10.
     */
    public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 10;



    /**
     * Builds on the first call and returns that same instance afterwards, so only the first
     * caller's Context is used.
     */
    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        if (sImagePipelineConfig == null) {
            sImagePipelineConfig = configureCaches(context);
        }
        return sImagePipelineConfig;
    }

    private static ImagePipelineConfig configureCaches(Context context) {
        // With both count limits at Integer.MAX_VALUE, only the byte limit of
        // MAX_MEMORY_CACHE_SIZE bounds the cache and the queue of entries waiting to be evicted.
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                MAX_MEMORY_CACHE_SIZE,// 内存缓存中总图片的最大大小,以字节为单位。
                Integer.MAX_VALUE,// 内存缓存中图片的最大数量。
                MAX_MEMORY_CACHE_SIZE,// 内存缓存中准备清除但尚未被删除的总图片的最大大小,以字节为单位。
                Integer.MAX_VALUE,// 内存缓存中准备清除的总图片的最大数量。
                Integer.MAX_VALUE);// 内存缓存中单个图片的最大大小。

        // The supplier always returns the same params object, so the memory limits stay fixed for
        // as long as the pipeline uses this config.
        Supplier<MemoryCacheParams> bitmapCacheParamsSupplier =
                new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        return bitmapCacheParams;
                    }
                };



        // Uses the directory from KwDirs.getDir(4) as its parent; the normal limit is
        // MAX_DISK_CACHE_SIZE, and the limits fall to 10 MB or 5 MB when free disk space is low or
        // very low.
        DiskCacheConfig smallDiskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(new File(KwDirs.getDir(4)))
                .setBaseDirectoryName(IMAGE_PIPELINE_SMALL_CACHE_DIR)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_SMALL_DISK_LOW_CACHE_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_SMALL_DISK_VERYLOW_CACHE_SIZE).build();
        // The main cache goes from 50 MB down to 30 MB on low disk space and 10 MB on very low
        // disk space.
        DiskCacheConfig mainDiskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(new File(KwDirs.getDir(4)))
                .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)
                .build();

        // Only one client is made per process, because configureCaches runs only through the lazy
        // getter.
        OkHttpClient client = new OkHttpClient();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setBitmapMemoryCacheParamsSupplier(bitmapCacheParamsSupplier)
                .setNetworkFetcher(new OkHttpNetworkFetcher(client))
                .setMainDiskCacheConfig(mainDiskCacheConfig)
                .setSmallImageDiskCacheConfig(smallDiskCacheConfig)
                .build();
        return config;
    }

    public static RoundingParams getRoundingParams() {
        // The radius is in pixels and applies to all four corners.
        return RoundingParams.fromCornersRadius(7f);
    }

    /**
     * A new hierarchy is built on each call; the progress bar layer shows while the image loads.
     */
    public static GenericDraweeHierarchy getGenericDraweeHierarchy(Context context) {
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(context.getResources());

        GenericDraweeHierarchy hierarchy = builder.setFailureImage(sErrorDrawable)
                .setPlaceholderImage(sPlaceholderDrawable)

                .setProgressBarImage(new ProgressBarDrawable())
                .build();
        return hierarchy;
    }


    public static SimpleDraweeControllerBuilder getSimpleDraweeControllerBuilder(
            SimpleDraweeControllerBuilder oldBuilder, Uri uri,Object callerContext,DraweeController controller) {
        // Fills in the builder it is given and returns that same builder; setting the old
        // controller lets Fresco reuse it instead of attaching a new one.
        return  oldBuilder.setUri(uri).setCallerContext(callerContext)
                .setOldController(controller);
    }

    public static ImageDecodeOptions getImageDecodeOptions() {
        ImageDecodeOptions imageDecodeOptions = ImageDecodeOptions.newBuilder()
                .setUseLastFrameForPreview(true)
                .build();
        return imageDecodeOptions;
    }

    public static ImageRequest getImageRequest(InstrumentedDraweeView instrumentedDraweeView,
                                               String url) {
        int width = instrumentedDraweeView.getLayoutParams().width;
        int height = instrumentedDraweeView.getLayoutParams().height;
        // Only an exact 0 width triggers the fallback, and height is replaced too: 0 x 300 becomes
        // 500 x 500. MATCH_PARENT or WRAP_CONTENT values pass through unchanged.
        if (width == 0) {
            width = 500;
            height = 500;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();

        return request;
    }


    public static DraweeController getDraweeController(ImageRequest request,
                                                       InstrumentedDraweeView
                                                               instrumentedDraweeView) {
        // The listener comes from the view, and reusing the view's current controller avoids
        // building a new one; tap-to-retry lets a failed load be retried by tapping.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                 .setAutoPlayAnimations(true)
                .setControllerListener(instrumentedDraweeView.getListener())
                .setImageRequest(request)
                 .setOldController(instrumentedDraweeView.getController())
                .setTapToRetryEnabled(true)
                .build();
        return controller;
    }
    public static void init(Resources resources) {
        sPlaceholderDrawable = sPlaceholderDrawable;
        sErrorDrawable = sErrorDrawable;

    }

}
