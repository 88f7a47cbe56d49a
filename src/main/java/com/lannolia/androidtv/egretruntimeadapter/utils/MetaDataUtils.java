/*
 * Static helpers that read a string value from manifest meta-data declared on the application, the
 * calling activity, a service or a broadcast receiver. Each asks the PackageManager for the
 * component's info with GET_META_DATA, takes its metaData Bundle and looks up the key. A failed
 * lookup (NameNotFoundException) is printed and yields null, as does an absent bundle or key.
 */
package com.lannolia.androidtv.egretruntimeadapter.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

public class MetaDataUtils {

    /**
     * 获取Application中的META-DATA
     */
    public static String getApplicationData(Context context, String key) {
        // Returns null when the package is not found, the key is missing or the application
        // declares no meta-data at all.
        String msg = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            // Bundle.getString returns null when the stored value is not a String, so numeric
            // meta-data values come back as null here.
            msg = bundle != null ? bundle.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 获取Activity中的META-DATA
     */
    public static String getActivityData(Activity activity, String key) {
        String msg = null;

        try {
            // getComponentName() targets the calling activity's own manifest entry, so the key
            // must be declared on that activity, not on the application.
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            msg = bundle != null ? bundle.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 获取Service中的META-DATA
     */
    public static String getServiceData(Context context, Class<?> clazz, String key) {
        String msg = null;
        try {
            // The ComponentName pairs the context's package with clazz. If clazz is not declared
            // as a service in the manifest, the lookup throws and the method returns null.
            ServiceInfo info = context.getPackageManager().getServiceInfo(
                    new ComponentName(context, clazz), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            msg = bundle != null ? bundle.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 获取Receiver中的META-DATA
     */
    public static String getReceiverData(Context context, Class<?> clazz, String key) {
        String msg = null;
        try {
            // PackageManager describes receivers with ActivityInfo, which is why the type matches
            // the activity lookup.
            ActivityInfo info = context.getPackageManager().getReceiverInfo(new ComponentName(context, clazz),
                    PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            msg = bundle != null ? bundle.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return msg;
    }

}
