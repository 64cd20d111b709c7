package cn.beldavel.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import cn.beldavel.R;
import cn.beldavel.android.QnApplication;
import cn.beldavel.android.entity.DbImageCache;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.CryptoUtils;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
    /**
     * Values stored in DbImageCache.cacheType: FILE means the bytes live in the file from
     * getCacheFileByUrl, DB means they live in the row's data field.
     */
    public final static byte CACHE_TYPE_FILE = 1;
    public final static byte CACHE_TYPE_DB = 2;
    /**
     * Shared by load tasks and deleteDbImageCache, so at most six of these tasks run at once.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(6);
    /**
     * Made when the class initializes, so it posts to that thread's Looper; the class must first
     * be used on a Looper thread, normally the main thread, or Handler's constructor throws.
     */
    private static final Handler handler = new Handler();
    public final static byte DB_BITMAP_TYPE_MIP_PHOTO_THUMB = 91;
    /**
     * Keys are the caller's hash, or the image URL when there is no hash. A key is present while
     * its load is pending or running, and removing it cancels a task that has not yet started.
     */
    public static Set<String> loadingQueueSet = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Memory-cache hits call back at once on the caller's thread with fromCache true; every other
     * outcome runs on the pool and calls back through handler. Size bounds apply only when both
     * maxWidth and maxHeight are non-null.
     */
    public static void loadDrawable(final String imageUrl,
                                    final Byte dbCacheType, /*再用DbImageCache缓存*/
                                    final boolean loadGif,
                                    final ImageCallback callback,
                                    final Integer maxWidth,  /*为空则不aspect*/
                                    final Integer maxHeight,  /*为空则不aspect*/
                                    String hash) {
        if (imageUrl == null || imageUrl.equals("")) {
            Log.i("imageUrl is empty: " + imageUrl);
            return;
        }
        // For example, hash "ab12" makes "ab12" the key, while a null or empty hash makes the URL
        // the key, so callers with different hashes can load one URL at the same time.
        final String queueKey = StringUtils.stringIsEmpty(hash) ? imageUrl : hash;
        // A second request with the same key while the first is pending is dropped with no
        // callback at all.
        if (loadingQueueSet.contains(queueKey)) {
            Log.i("Image duplicate load: " + imageUrl);
            return;
        }
        String tImageUrl = imageUrl;
        if (imageUrl.startsWith("file://") && maxWidth != null && maxHeight != null) {
            tImageUrl = new StringBuffer().append(imageUrl).append("||w:").append(maxWidth).append("h:").append(maxHeight).toString();
        }
        final String cacheUrl = tImageUrl;
        // GIF requests skip the memory cache, which holds only Bitmaps, because a GIF caller is
        // given the raw bytes.
        if (!loadGif) {
            Bitmap imageCache = loadDrawableFromCache(cacheUrl);
            if (imageCache != null) {
                loadingQueueSet.remove(queueKey);
                callback.imageLoaded(imageUrl, imageCache, null, true, null);
                return;
            }
        }
        // The key is added before the task is queued, so stopLoadQueue called in between makes the
        // task exit at its first check.
        loadingQueueSet.add(queueKey);
        // showLoading runs synchronously on the caller's thread, only for requests that missed the
        // memory cache.
        callback.showLoading(imageUrl);

        executorService.submit(new Runnable() {
            public void run() {
                try {
                    // A cancelled task returns here without calling imageLoaded.
                    if (!AsyncImageLoader.loadingQueueSet.contains(queueKey)) {
                        return;
                    }
                    if (dbCacheType != null) {
                        // The DB cache is looked up by cacheUrl, so a bounded local file finds
                        // only the copy stored for the same size.
                        final byte[] cachedData = getDbImageCacheByUrl(cacheUrl);
                        if (cachedData != null) {
                            loadingQueueSet.remove(queueKey);
                            if (!loadGif) {
                                // Bounded requests decode through ImageUtils' sampled decoder, and
                                // unbounded ones decode at full size.
                                final Bitmap cachedBitmap = maxWidth != null && maxHeight != null ? ImageUtils.decodeSampledBitmapFromDate(cachedData, maxWidth, maxHeight) : BitmapFactory.decodeByteArray(cachedData, 0, cachedData.length);

                                // The DB hit is copied into the memory cache, so the next non-GIF
                                // request for this key is served synchronously.
                                imageCache.put(cacheUrl, cachedBitmap);
                                handler.post(new Runnable() {
                                    public void run() {
                                        callback.imageLoaded(imageUrl, cachedBitmap, null, true, null);
                                    }
                                });
                                return;
                            } else {
                                // GIF callers get the cached bytes and no Bitmap, still flagged as
                                // fromCache.
                                handler.post(new Runnable() {
                                    public void run() {
                                        callback.imageLoaded(imageUrl, null, cachedData, true, null);
                                    }
                                });
                                return;
                            }
                        }
                    }

                    Bitmap drawable;
                    byte[] imageData;
                    if (imageUrl.startsWith("file://")) {
                        String filePath = imageUrl.substring(7);//7为file://字符串的长度
                        // A local GIF is read into memory in 1024-byte chunks without decoding;
                        // the finally closes the file even if a read fails.
                        if (loadGif) {
                            drawable = null;
                            InputStream inputStream = new FileInputStream(new File(filePath));

                            ByteArrayOutputStream imageOut = new ByteArrayOutputStream();
                            int len = 0;
                            byte[] bbuf = new byte[1024];
                            try {
                                while ((len = inputStream.read(bbuf)) > -1) {
                                    imageOut.write(bbuf, 0, len);
                                }
                            } finally {
                                inputStream.close();
                            }
                            imageOut.flush();

                            imageData = imageOut.toByteArray();

                            imageOut.close();
                        } else {
                            // A non-GIF local file is decoded through the content resolver, with a
                            // null bound passed as 0. It is then re-encoded as JPEG at quality 80
                            // so there are bytes to store, which means the DB cache holds the
                            // re-encoded image, not the file.
                            drawable = ImageUtils.decodeStreamToBitmap(QnApplication.appContext.getContentResolver(), Uri.fromFile(new File(filePath)), maxWidth == null ? 0 : maxWidth, maxHeight == null ? 0 : maxHeight);
                            ByteArrayOutputStream imageOut = new ByteArrayOutputStream();
                            drawable.compress(Bitmap.CompressFormat.JPEG, 80, imageOut);
                            imageData = imageOut.toByteArray();
                            imageOut.close();
                        }
                    } else {
                        // A remote image is buffered fully in memory first, so the same bytes can
                        // both be decoded and written to the DB cache.
                        InputStream inputStream = new URL(imageUrl).openStream();

                        ByteArrayOutputStream imageOut = new ByteArrayOutputStream();
                        int len = 0;
                        byte[] bbuf = new byte[1024];
                        try {
                            while ((len = inputStream.read(bbuf)) > -1) {
                                imageOut.write(bbuf, 0, len);
                            }
                        } finally {
                            inputStream.close();
                        }
                        imageOut.flush();

                        imageData = imageOut.toByteArray();
                        drawable = null;
                        if (!loadGif) {
                            InputStream stream = new ByteArrayInputStream(imageData);

                            if (maxHeight != null && maxWidth != null) {
                                drawable = ImageUtils.decodeSampledBitmapFromDate(imageData, maxWidth, maxHeight);
                            } else {
                                // When unbounded, the stream is decoded through
                                // Drawable.createFromStream and cast to BitmapDrawable; if
                                // decoding yields no drawable the exception goes to the catch
                                // below and the caller gets an error callback.
                                drawable = ((BitmapDrawable) Drawable.createFromStream(stream, "image.png")).getBitmap();
                            }
                            inputStream.close();
                            stream.close();
                            imageOut.close();
                        }
                    }

                    // The key is released before the callback is posted, so a new request with the
                    // same key is accepted from this point on.
                    loadingQueueSet.remove(queueKey);
                    final Bitmap loadedBitmap = drawable;
                    final byte[] loadedData = imageData;
                    handler.post(new Runnable() {
                        public void run() {
                            // Loads from the source report fromCache false, and bytes are passed
                            // only to GIF callers.
                            callback.imageLoaded(imageUrl, loadedBitmap, loadGif ? loadedData : null, false, null);
                        }
                    });

                    // Both cache writes come after the callback is posted, so the callback may run
                    // before the image is cached. For a GIF, drawable is null and only the DB
                    // cache is written.
                    if (imageData != null && dbCacheType != null) {
                        putDbImageCache(dbCacheType, cacheUrl, imageData);
                    }

                    if (drawable != null) {
                        imageCache.put(cacheUrl, drawable);
                    }
                } catch (final Exception e) {
                    // Any failure in I/O, decoding or the DB lookup releases the key and posts
                    // imageLoaded with null image and data and the exception.
                    Log.e(e);
                    loadingQueueSet.remove(queueKey);
                    handler.post(new Runnable() {
                        public void run() {
                            callback.imageLoaded(imageUrl, null, null, false, e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds a load to an ImageView. Its tags hold the URL being loaded, the task hash, and
     * optional Integer bounds under tag_imageMaxWidth and tag_imageMaxHeight. A null view returns
     * at once.
     */
    public static void loadDrawable(final String imageUrl,
                                    final Byte dbCacheType, /*再用DbImageCache缓存*/
                                   final ImageView imageView) {
        if (imageView == null) return;
        ImageCallback callback = new ImageCallback() {
            public void imageLoaded(String imageUrl, Bitmap imageBitmap, byte[] imageData, boolean fromCache, Exception e) {
                // A bitmap is shown only while the view is waiting for this URL or for nothing, so
                // a reused view never shows an older request's image; the pending tag is cleared
                // once it is shown.
                if (imageBitmap != null && imageView != null) {
                    String tagUrl = (String) imageView.getTag(R.id.tag_imageUrlLoading);
                    if (tagUrl == null || imageUrl.equals(tagUrl)) {
                        imageView.setTag(R.id.tag_imageUrlLoading, null);
                        imageView.setImageBitmap(imageBitmap);
                    }
                } else if (imageView != null && imageUrl.equals(imageView.getTag(R.id.tag_imageUrlLoading))) {
                    imageView.setTag(R.id.tag_imageUrlLoading, null);
                }
            }

            public void showLoading(String imageUrl) {
                if (imageView != null) {
                    String tagUrl = (String) imageView.getTag(R.id.tag_imageUrlLoading);
                    // The placeholder follows the same rule, so a late request cannot overwrite a
                    // newer one's display.
                    if (tagUrl == null || imageUrl.equals(tagUrl)) {
                        imageView.setImageResource(R.drawable.bg_pic_loading);
                    }
                }
            }
        };

        String tagUrl = (String) imageView.getTag(R.id.tag_imageUrlLoading);
        // The same URL is already pending for this view, so the request is not repeated.
        if (tagUrl != null && !tagUrl.equals("") && tagUrl.equals(imageUrl)) {
            return;
        }

        String taskHash = (String) imageView.getTag(R.id.tag_imageLoadTaskHash);
        // Cancels this view's previous task if it has not started yet; a task that has already
        // started still runs, and its result is filtered by the tag check above.
        if (taskHash != null && !taskHash.equals("")) {
            stopLoadQueue(taskHash);
        }
        // The hash is the MD5 of the view's hashCode followed by the URL, e.g. "1234" plus "a.jpg"
        // is hashed as "1234a.jpg". Two views asking for one URL therefore get separate keys and
        // are not merged.
        taskHash = CryptoUtils.MD5Encode(new StringBuffer().append(imageView.hashCode()).append(imageUrl).toString());
        imageView.setTag(R.id.tag_imageUrlLoading, imageUrl);
        imageView.setTag(R.id.tag_imageLoadTaskHash, taskHash);
        // Never a GIF, and bounds are null when the tags are unset, which means no size limit.
        loadDrawable(imageUrl, dbCacheType, false, callback, (Integer) imageView.getTag(R.id.tag_imageMaxWidth), (Integer) imageView.getTag(R.id.tag_imageMaxHeight), taskHash);
    }

    public static void loadDrawable(final String imageUrl,
                                    final Byte dbCacheType, /*再用DbImageCache缓存*/
                                    String hash,
                                   final ImageCallback callback) {
        // Unbounded, non-GIF load with a caller-chosen queue key.
        loadDrawable(imageUrl, dbCacheType, false, callback, null, null, hash);
    }

    /**
     * showLoading is called only for requests that miss the memory cache, before their task is
     * queued.
     */
    public interface ImageCallback {
        //这里回调了多个参数，看你需要拿哪个值，就传哪个，另外的传null
        void imageLoaded(String imageUrl, Bitmap imageBitmap, byte[] imageData, boolean fromCache, Exception e);

        void showLoading(String imageUrl);
    }

    /**
     * Capacity is counted in bytes, an eighth of the maximum heap (a 256 MB heap gives 32 MB).
     * Each bitmap counts as row bytes times height, e.g. 100x100 with 400 row bytes counts 40000.
     */
    public static LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(
            (int) Runtime.getRuntime().maxMemory() / 8) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    /**
     * Memory removal is immediate, but the DB rows and their files are deleted later on the pool.
     * A bounded local file is cached under its size-specific key, so its plain URL does not reach
     * those entries.
     */
    public static void removeCache(String url) {
        if (url == null || url.equals("")) {
            return;
        }
        imageCache.remove(url);
        deleteDbImageCache("url=?", new String[] {url});
    }

    /**
     * Takes effect only before a task passes its first check; a task already running still
     * completes and calls back.
     */
    public static void stopLoadQueue(String hash) {
        loadingQueueSet.remove(hash);
    }

    public static Bitmap loadDrawableFromCache(String url) {
        // Memory only; returns null on a miss and never reads the DB cache.
        return imageCache.get(url);
    }

    public static void setCacheByLocal(String url, Bitmap bitmap) {
        if (url == null || url.equals("")) {
            return;
        }
        // Clears both caches for url, then stores the bitmap in memory only; nothing is written to
        // the DB cache.
        removeCache(url);
        imageCache.put(url, bitmap);
    }

    /**
     * Path is Temp/BeldaVel/img_<lower-case MD5 of url>.tmp on external storage. Returns null when
     * storage is not mounted.
     */
    public static File getCacheFileByUrl(String url) {
        // The same url always maps to the same file, which is how putDbImageCache and
        // getDbImageCacheByUrl find each other's data without storing a path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            return new File(sdCardDir, new StringBuffer().append("Temp/BeldaVel/img_").append(CryptoUtils.MD5Encode(url).toString().toLowerCase()).append(".tmp").toString());
        } else {
            return null;
        }
    }

    /*缓存image*/
    public static DbImageCache putDbImageCache(Byte type, String url, byte[] data) {
        // Null data returns null without touching the store.
        if (data == null) {
            return null;
        }
        DbImageCache imageCache = null;
        int dataLen = data.length;

        boolean isUseFile = false;
        // Data over 10000 bytes goes to a file when storage is mounted, e.g. 20000 bytes becomes a
        // file while 9000 bytes stays in the row. If storage is missing or the write fails,
        // isUseFile stays false and the bytes are stored inline instead.
        if (dataLen > 10000) {
            File file = getCacheFileByUrl(url);
            if (file != null) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    out.write(data);
                    isUseFile = true;
                } catch (Exception e) {
                    Log.e(e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            Log.e(e);
                        }
                    }
                }
            }
        }

        // Earlier rows for url are deleted before the new row is saved, so this method leaves one
        // row per url.
        DbImageCache.delete(DbImageCache.class, "url=?", new String[] {url});
        imageCache = new DbImageCache();
        imageCache.type = type;
        imageCache.cacheTime = new Date();
        imageCache.url = url;
        // size records the byte length in both storage modes.
        imageCache.size = dataLen;
        if (isUseFile) {
            imageCache.cacheType = CACHE_TYPE_FILE;
        } else {
            imageCache.cacheType = CACHE_TYPE_DB;
            imageCache.data = data;
        }
        imageCache.save();

        return imageCache;
    }

    public static byte[] getDbImageCacheByUrl(String url) {
        // Returns the bytes for url from the row or its file, or null on a miss.
        DbImageCache imageCache = (DbImageCache) DbImageCache.querySingle(DbImageCache.class, "url=?", new String[] {url});

        if (imageCache != null) {
            if (imageCache.cacheType.equals(CACHE_TYPE_DB)) {
                return imageCache.data;
            } else {
                File file = getCacheFileByUrl(imageCache.url);
                // With storage unmounted the row is kept and null is returned, so the data may be
                // found again once storage returns.
                if (file == null) {
                    return null;
                }
                // A row whose file has disappeared is deleted, so later lookups miss at once.
                if (!file.exists()) {
                    imageCache.delete();
                    return null;
                }

                FileInputStream inputStream = null;
                ByteArrayOutputStream imageOut = null;
                try {
                    inputStream = new FileInputStream(file);
                    imageOut = new ByteArrayOutputStream();
                    int len = 0;
                    byte[] bbuf = new byte[1024];
                    // The file is read fully in 1024-byte chunks; any read error is logged and
                    // gives null, and the finally closes both streams either way.
                    while ((len = inputStream.read(bbuf)) > -1) {
                        imageOut.write(bbuf, 0, len);
                    }
                    imageOut.flush();

                    return imageOut.toByteArray();
                } catch (Exception e) {
                    Log.e(e);
                    return null;
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (imageOut != null) {
                            imageOut.close();
                        }
                    } catch (Exception e) {
                        Log.e(e);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Runs on the pool, so it returns before anything is deleted, and failures are only logged.
     * The selection and arguments are passed as given to DbImageCache.query.
     */
    public static void deleteDbImageCache(final String selection, final String[] selectionArgs) {
        executorService.submit(new Runnable() {
            public void run() {
                try {
                    List<DbImageCache> dbImageCacheList = DbImageCache.query(DbImageCache.class, selection, selectionArgs);
                    for (DbImageCache imageCache : dbImageCacheList) {
                        imageCache.size.intValue();

                        // File-backed rows have their file removed before the row itself is
                        // deleted.
                        if (imageCache.cacheType.equals(CACHE_TYPE_FILE)) {
                            File file = getCacheFileByUrl(imageCache.url);
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                        imageCache.delete();
                    }
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        });

    }
}
