package com.chat.base.utils;

import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import java.io.File;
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
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }
}
