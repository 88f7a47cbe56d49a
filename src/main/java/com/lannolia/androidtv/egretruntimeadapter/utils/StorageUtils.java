/*
 * Finds the app's external cache directory: on API 8 (FROYO) and later through
 * Context.getExternalCacheDir(), which may return null when shared storage is unavailable, and
 * otherwise as a path built by hand under the external storage root. The returned directory is not
 * created here.
 */
package com.lannolia.androidtv.egretruntimeadapter.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * 获取外置缓存路径
     */
    public static File getExternalCacheDir(Context context) {
        File dir = null;
        if (hasExternalCacheDir()) {
            dir = context.getExternalCacheDir();
        } else {
            //系统不支持getExternalCacheDir时，手动拼出缓存路径
            final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            // For example, package "com.x" gives "<external root>/Android/data/com.x/cache/".
            dir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
        return dir;
    }

    public static boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

}
