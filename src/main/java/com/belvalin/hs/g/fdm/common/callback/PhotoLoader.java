/*
 * Loads albums and photos from a media repository and writes resized, upright thumbnails, each job
 * on a new background thread. Every job holds the static lock, so jobs from all instances run one
 * at a time. Each result is posted through a handler on the main looper, so callbacks run on the
 * UI thread. generateThumbnails fills the thumbPath of the given photo models in place and hands
 * the same list back.
 */
package com.belvalin.hs.g.fdm.common.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;

import com.belvalin.hs.g.fdm.common.media.MediaRepository;
import com.belvalin.hs.g.fdm.common.entity.AlbumModel;
import com.belvalin.hs.g.fdm.common.entity.PhotoModel;
import com.belvalin.hs.g.fdm.common.util.AppConfig;
import com.belvalin.hs.g.fdm.common.util.BitmapWriter;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoLoader {

    /**
     * Static, so it serialises jobs across every PhotoLoader instance, not just this one.
     */
    private static Object lock = new Object();
    private MediaRepository mediaRepository;
    private Handler mainHandler;
    private Context context;

    public PhotoLoader(Context context) {
        mediaRepository = new MediaRepository(context);
        mainHandler = new Handler(context.getMainLooper());
        this.context = context;
    }

    /**
     * Reads the EXIF orientation; for 90, 180 or 270 degrees it returns a new rotated copy and
     * recycles the input. Any other orientation, a missing file or an unreadable EXIF returns the
     * input bitmap unchanged. Callers must keep the returned bitmap, since the one passed in may
     * be recycled.
     */
    private synchronized Bitmap rotateByExif(String imgPath, Bitmap bitmap) {
        Bitmap rotated = bitmap;
        File imageFile = new File(imgPath);
        if (imageFile != null && imageFile.exists()) {
            ExifInterface exif;
            try {
                exif = new ExifInterface(imageFile.getPath());
            } catch (Throwable e) {
                return rotated;
            }
            int degree = 0;
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // Filtered rotation over the whole bitmap; for 90 or 270 degrees a 400x300 input
                // comes back 300x400.
                rotated = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), matrix,
                        true);
                bitmap.recycle();
            }
        }

        return rotated;
    }

    /**
     * Decodes the original through ImageLoader at the requested width and height, rotates it
     * upright, saves it in the thumbnail directory and recycles it. Returns the saved path, or
     * null when decoding yields no bitmap, which leaves that photo's thumbPath null.
     */
    private String createThumbnail(String original, int requiredWidth, int requiredHeight) {
        ImageLoader imageLoader = new ImageLoader(context);
        Bitmap bitmap = imageLoader.decode(original, requiredWidth, requiredHeight);

        String filePath = null;
        if (bitmap != null) {
            bitmap = rotateByExif(original, bitmap);
            File thumbnailDir = new File(AppConfig.THUMBNAIL_DIR);

            // Creates the directory and any missing parents on first use.
            if (!thumbnailDir.exists()) {
                thumbnailDir.mkdirs();
            }

            // named after the whole path: photos of the same name in other folders keep their own thumbnails
            filePath = new File(thumbnailDir, Integer.toHexString(original.hashCode()) + "_" + new File(original).getName()).getAbsolutePath();
            // The hex prefix comes from the full path string, so the same original path always
            // maps to the same thumbnail file name.
            BitmapWriter.save(bitmap, filePath);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return filePath;
    }

    public void loadAlbums(final AlbumCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // The repository query runs under the lock on the worker thread; only the posted
                // callback runs on the UI thread.
                synchronized (lock) {
                    final List<AlbumModel> data = mediaRepository.getAlbums();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAlbumsLoaded(data);
                        }
                    });
                }
            }
        }.start();
    }

    public void loadAllPhotos(final PhotoPickCallback callback) {
        new Thread() {
            @Override
            public void run() {
                synchronized (lock) {
                    final List<PhotoModel> data = new ArrayList<PhotoModel>();
                    // Leading placeholder entry for taking a new photo
                    PhotoModel item = new PhotoModel();
                    // Type 0 marks this entry, so repository photos start at index 1 of the
                    // delivered list.
                    item.setType(0);
                    data.add(item);
                    data.addAll(mediaRepository.getAllPhotos());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPhotosLoaded(data);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Same as loadAllPhotos but limited to one album and without the leading placeholder entry.
     */
    public void loadAlbumPhotos(final String album, final PhotoPickCallback callback) {
        new Thread() {
            @Override
            public void run() {
                synchronized (lock) {
                    final List<PhotoModel> data = mediaRepository.getAlbumPhotos(album);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPhotosLoaded(data);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Photos are processed in list order on one thread, so the callback fires only after every
     * thumbnail attempt; models whose decode fails end up with a null thumbPath.
     */
    public void generateThumbnails(final List<PhotoModel> photoList, final int width, final int height, final PhotoPickCallback callback) {
        new Thread() {
            @Override
            public void run() {
                synchronized (lock) {

                    for (PhotoModel item : photoList) {
                        item.setThumbPath(createThumbnail(item.getOriginalPath(), width, height));
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPhotosLoaded(photoList);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Receives the album list on the main thread.
     */
    public interface AlbumCallback {
        void onAlbumsLoaded(List<AlbumModel> data);
    }


    /**
     * Shared by all three photo jobs; the list arrives on the main thread.
     */
    public interface PhotoPickCallback {
        void onPhotosLoaded(List<PhotoModel> data);
    }
}
