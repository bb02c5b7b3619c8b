package com.chat.base.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Facts about local files.
 */
public class WKFileUtils {
    private WKFileUtils() {
    }

    private static class WKFileUtilsBinder {
        static final WKFileUtils instance = new WKFileUtils();
    }

    public static WKFileUtils getInstance() {
        return WKFileUtilsBinder.instance;
    }

    /** The image's size (outWidth, outHeight) and type, read without decoding its pixels. */
    public BitmapFactory.Options getImgInfoUseFactory(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read: decodeFile returns null here and fills outWidth, outHeight and
        // outMimeType.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** The file's name without its folders. */
    public String getName(String path) {
        return new File(path).getName();
    }

    /** The MIME type of the file's extension, or the any-type wildcard when it is unknown. */
    public String getMIMEType(String path) {
        String name = getName(path);
        // lastIndexOf means only the last extension counts: for a.tar.gz it is gz.
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    public String getMIMEType(File file) {
        return getMIMEType(file.getPath());
    }

    /** Makes the folder (and its parents) when it is missing. */
    public void createFileDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) file.mkdirs();
    }

    /** The name's extension in lower case, or "" when it has none. */
    public String getFileTypeFromName(String name) {
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        // A name ending in a dot gives "", and ".apk" gives apk.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public boolean isApkFile(String name) {
        return "apk".equals(getFileTypeFromName(name));
    }

    /**
     * A local path for a picked document: its file path for a file uri, else a copy of its
     * content in the app's cache (named by its last path segment); null when it cannot be read.
     */
    public String getChooseFileResultPath(Context context, Uri uri) {
        if (uri == null) return null;
        // A file uri already names the file, so nothing is copied.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File dir = new File(context.getCacheDir(), "chooseFile");
        dir.mkdirs();
        // getName drops any folders from the segment, so the copy stays inside chooseFile. A null
        // segment becomes "null". A pick with the same name overwrites the earlier copy.
        File out = new File(dir, new File(String.valueOf(uri.getLastPathSegment())).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // openInputStream can return null for some providers.
            if (in == null) return null;
            copy(in, os);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies the local file into the content uri (e.g. a Downloads entry). */
    public void copyFileToExternalUri(Context context, String path, Uri uri) {
        if (uri == null) return;
        try (InputStream in = new FileInputStream(path);
             OutputStream os = context.getContentResolver().openOutputStream(uri)) {
            // openOutputStream can return null, and then nothing is written.
            if (os != null) copy(in, os);
        } catch (IOException e) {
            WKLogUtils.e("WKFileUtils", "copy failed: " + e.getMessage());
        }
    }

    /** Copies a local video into the shared Movies album; false when the file or the album entry is missing. */
    public boolean saveVideoToAlbum(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) return false;
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(android.provider.MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        Uri uri = context.getContentResolver().insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return false;
        copyFileToExternalUri(context, path, uri);
        return true;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Uses an 8 KB buffer. A read can fill only n bytes, so only those are written.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
    }

    /** A size for people: 0 B, 512 B, 1.5 KB, 2 MB, ... */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0 B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // group is the power of 1024 at or below size, capped at TB. For example 1536 gives
        // log1024 ≈ 1.06, so group 1 and 1.5 KB.
        int group = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        // #,##0.# keeps at most one decimal and groups thousands. Symbols follow the default
        // locale.
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }
}
