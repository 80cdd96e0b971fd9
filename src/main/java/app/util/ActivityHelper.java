package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The SDK's hold on the host app: its application context and the activity in front, plus small
 * helpers about the app, files and sizes that the SDK's parts share.
 */
public final class ActivityHelper {
    private static Context applicationContext;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private ActivityHelper() {}

    /** Keeps the application context of whatever context the host hands the SDK first. */
    public static void init(Context context) {
        if (applicationContext == null && context != null) {
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** Remembers the activity in front (weakly), and the application context through it. */
    public static void registerActivity(Activity activity) {
        init(activity);
        currentActivity = new WeakReference<>(activity);
    }

    /** The activity in front while it is alive, else the application context. */
    public static Context currentContext() {
        Activity activity = currentActivity.get();
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }
        return applicationContext;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** versionName and versionCode of the host app; (null, 0) when they can't be read. */
    public static Pair<String, Integer> getVersionInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new Pair<>(info.versionName, info.versionCode);
        } catch (Exception e) {
            return new Pair<>(null, 0);
        }
    }

    /** The manifest meta-data value under key, or null when there is no key or no value. */
    public static String getBuildIdentifier(Context context, String key) {
        if (context == null || key == null) return null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData != null ? metaData.get(key) : null;
            return value != null ? value.toString() : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getApplicationPackageName(Context context, String fallback) {
        return context != null ? context.getPackageName() : fallback;
    }

    /** Deletes one file; a null or missing file is left alone. */
    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteRecursively(File file) {
        if (file == null) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** A video dimension rounded down to a whole number of 16-pixel macroblocks, at least one. */
    public static int alignDimension(int size) {
        return Math.max(16, size & ~15);
    }

    /** A video dimension rounded down to an even number, at least 2 (4:2:0 chroma needs pairs). */
    public static int makeEven(int size) {
        return Math.max(2, size & ~1);
    }

    /** Seconds from a wall-clock start (ms) to now, as the session timeline counts them. */
    public static float elapsedSince(long startMillis) {
        return (System.currentTimeMillis() - startMillis) / 1000f;
    }
}
