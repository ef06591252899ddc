/*
 * Static helpers that write a bitmap to a file, delete matching files in a folder, and copy an
 * asset to a path. In save and copyAsset the streams are closed in finally through close, which
 * ignores close errors.
 */
package com.belvalin.hs.g.fdm.common.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片及文件写入。
 */
public class BitmapWriter {

    /**
     * 将图片保存到指定路径（.png 保存为 PNG，其它为 JPEG）
     */
    public static boolean save(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // Creates missing parent folders; the result is not checked, so a failure shows up
            // when the stream is opened.
            parent.mkdirs();
        }
        // The extension check ignores case, so .PNG also saves as PNG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 applies to JPEG; the return value is compress's own success flag.
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * 删除目录下符合条件的文件
     */
    public static void deleteMatching(String dir, FileFilter filter) {
        if (dir == null) {
            return;
        }
        File[] files = new File(dir).listFiles(filter);
        // listFiles gives null when the folder is missing or is not a directory.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are left in place; only plain files are removed.
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * 将assets中的文件复制到指定路径
     */
    public static void copyAsset(Context context, String asset, String destPath) throws IOException {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Copies into a side file and renames it at the end, so destPath is only replaced by a
        // complete copy.
        File temp = new File(destPath + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(asset);
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } catch (IOException e) {
            // Closes the output before deleting the temp file, and nulls it so finally does not
            // close it again; the error is then rethrown.
            close(out);
            out = null;
            temp.delete();
            throw e;
        } finally {
            close(in);
            close(out);
        }
        // A failed rename removes the temp file and is reported as an IOException.
        if (!temp.renameTo(dest)) {
            temp.delete();
            throw new IOException("cannot write " + destPath);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
