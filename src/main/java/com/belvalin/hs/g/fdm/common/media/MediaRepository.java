/*
 * Reads image file paths and album names from the external MediaStore image table, newest first by
 * date added. Each public method runs query and walks the cursor, closing it in a finally block. A
 * failed query gives null, which both readers turn into an empty result. Only the resolver of the
 * application context is kept.
 */
package com.belvalin.hs.g.fdm.common.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.belvalin.hs.g.fdm.common.entity.AlbumModel;
import com.belvalin.hs.g.fdm.common.entity.PhotoModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取设备上的图片（MediaStore），在工作线程调用
 */
public class MediaRepository {

    /**
     * Column order sets the cursor indexes used below: 0 is the path and 1 is the album name.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };
    private static final String ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC";

    private ContentResolver resolver;

    public MediaRepository(Context context) {
        resolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * 相册列表：目录名、图片数、最近一张图片
     */
    public List<AlbumModel> getAlbums() {
        Map<String, AlbumModel> albums = new LinkedHashMap<>();
        Cursor cursor = query(null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    String name = cursor.getString(1);
                    if (path == null || name == null) {
                        continue;
                    }
                    // Rows arrive newest first, so the first row of an album supplies its recent
                    // image. The LinkedHashMap keeps albums in the order of their newest image.
                    AlbumModel album = albums.get(name);
                    if (album == null) {
                        album = new AlbumModel();
                        album.setName(name);
                        album.setRecent(path);
                        albums.put(name, album);
                    }
                    // Counts every row that has a path and a name, including the row that created
                    // the album.
                    album.setCount(album.getCount() + 1);
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<>(albums.values());
    }

    /**
     * 全部图片，最新的在前
     */
    public List<PhotoModel> getAllPhotos() {
        return readPhotos(query(null, null));
    }

    /**
     * 某个相册的图片，最新的在前
     */
    public List<PhotoModel> getAlbumPhotos(String album) {
        // The album name is passed as a bound argument rather than joined into the selection text.
        return readPhotos(query(MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[]{album}));
    }

    private Cursor query(String selection, String[] args) {
        try {
            return resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args, ORDER);
        } catch (Exception e) {
            return null;
        }
    }

    private List<PhotoModel> readPhotos(Cursor cursor) {
        List<PhotoModel> photos = new ArrayList<>();
        if (cursor == null) {
            return photos;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                PhotoModel photo = new PhotoModel();
                photo.setType(1);
                photo.setOriginalPath(path);
                photos.add(photo);
            }
        } finally {
            cursor.close();
        }
        return photos;
    }
}
