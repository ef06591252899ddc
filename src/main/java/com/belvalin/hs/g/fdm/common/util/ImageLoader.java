package com.belvalin.hs.g.fdm.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.belvalin.hs.g.fdm.common.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 把本地图片文件或http(s)图片加载到ImageView：先显示占位图，在后台线程按需要的尺寸解码后显示。
 */
public class ImageLoader {

    /**
     * Maps to a square target of one quarter, one half or the full screen width.
     */
    public enum ImageSize {
        SMALL, MEDIUM, LARGE
    }

    /**
     * Three worker threads at most. They are daemon threads, so they never keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "image-loader");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Capacity is counted in bytes, because sizeOf returns each bitmap's byte count. It is one
     * eighth of the maximum heap, so a 256 MB heap gives 32 MB. Least recently used bitmaps are
     * evicted past that.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final Context context;
    /**
     * Posts decoded bitmaps back to the UI thread, the only thread allowed to touch the view.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void display(ImageView imageView, String url) {
        // Takes its size from the view or the screen, and clears the view while loading.
        request(imageView, url, 0, 0, 0);
    }

    public void display(ImageView imageView, String url, ImageSize size) {
        // Uses a square target, so both width and height get the same pixel size.
        int width = getSizePixels(size);
        request(imageView, url, 0, width, width);
    }

    public void display(ImageView imageView, String url, int placeholderRes) {
        request(imageView, url, placeholderRes, 0, 0);
    }

    /**
     * 按需要的宽高（inSampleSize）解码本地图片文件，失败返回null。可在后台线程调用。
     */
    public Bitmap decode(String path, int reqWidth, int reqHeight) {
        // An empty path returns null.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass allocates no pixels. A missing or non-image file leaves the sizes
        // at zero or below and returns null.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private Bitmap download(String url, int reqWidth, int reqHeight) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read timeouts are 15 seconds each.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            // Any status other than 200 returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            // The whole body is buffered because it is decoded twice: once for bounds, then
            // sampled. A stream could not be read a second time.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException | OutOfMemoryError | RuntimeException e) {
            return null;
        } finally {
            // The stream is closed and the connection released on every path, including early
            // returns.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void request(final ImageView imageView, final String url, int placeholderRes, int reqWidth, int reqHeight) {
        if (imageView == null) {
            return;
        }
        // The URL is tagged first, so any later request for this view supersedes earlier ones
        // still in flight, even with an empty URL.
        imageView.setTag(R.id.common_image_url, url);
        if (TextUtils.isEmpty(url)) {
            showPlaceholder(imageView, placeholderRes);
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The size is the explicit request, else the view's measured size, else the screen. A view
        // not yet laid out reports 0, so it falls back to the screen size.
        final int width = reqWidth > 0 ? reqWidth : (imageView.getWidth() > 0 ? imageView.getWidth() : metrics.widthPixels);
        final int height = reqHeight > 0 ? reqHeight : (imageView.getHeight() > 0 ? imageView.getHeight() : metrics.heightPixels);
        // The size is part of the key, so one URL at two sizes is cached twice, for example under
        // a.jpg#270x270 and a.jpg#1080x1920.
        final String key = url + "#" + width + "x" + height;
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            // A cache hit is set immediately, with no placeholder and no background work.
            imageView.setImageBitmap(cached);
            return;
        }
        showPlaceholder(imageView, placeholderRes);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Only http and https URLs are downloaded. Anything else is treated as a file
                // path.
                final Bitmap bitmap = isRemote(url) ? download(url, width, height) : decode(url, width, height);
                // On failure nothing is cached and the placeholder stays.
                if (bitmap == null) {
                    return;
                }
                CACHE.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled view may since have been asked for another URL. The tag check
                        // stops a late result from overwriting it.
                        if (url.equals(imageView.getTag(R.id.common_image_url))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static void showPlaceholder(ImageView imageView, int placeholderRes) {
        // A placeholder of 0 clears the view, so a recycled view never shows its previous image.
        if (placeholderRes != 0) {
            imageView.setImageResource(placeholderRes);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    private static boolean isRemote(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private int getSizePixels(ImageSize size) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (size == ImageSize.SMALL) {
            return screenWidth / 4;
        } else if (size == ImageSize.MEDIUM) {
            return screenWidth / 2;
        }
        // LARGE, and also a null size, use the full screen width.
        return screenWidth;
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by it, still meet the request.
     * Example: 4000x3000 at 1000x1000 gives halves of 2000x1500. With sample size 1 both pass, so
     * it becomes 2. With 2, 1500/2 = 750 < 1000, so it stops at 2 and decodes at 2000x1500. A
     * request size of 0 or less keeps full resolution.
     */
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
