package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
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

    /** Keeps the application context of the context the host hands the SDK. */
    public static void init(Context context) {
        if (context != null) {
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

    /**
     * The backend session id a session folder (or the folder of a file in it) keeps: the name of
     * its legacy {@code <id>.usid} file, else the backendSessionId of its upload manifest; "" when
     * it keeps none.
     */
    public static String readBackendSessionId(File file) {
        File folder = file != null && file.isFile() ? file.getParentFile() : file;
        if (folder == null || !folder.isDirectory()) return "";
        File[] usid = folder.listFiles((dir, name) -> name.endsWith(".usid") && name.length() > 5);
        if (usid != null && usid.length > 0) {
            String name = usid[0].getName();
            return name.substring(0, name.length() - ".usid".length());
        }
        app.session.SessionRecord manifest = app.session.UploadManifestIO.readManifest(new File(folder, "upload_manifest.json"));
        String id = manifest == null ? null : manifest.backendSessionId;
        return id == null || "null".equals(id) ? "" : id;
    }

    /** The bytes of a file, or of every file under a folder; 0 for null or missing. */
    public static long folderSize(File file) {
        if (file == null || !file.exists()) return 0L;
        if (file.isFile()) return file.length();
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /** A video dimension rounded down to a whole number of 16-pixel macroblocks, at least one. */
    public static int alignDimension(int size) {
        return Math.max(16, size & ~15);
    }

    /** A video dimension rounded down to an even number, at least 2 (4:2:0 chroma needs pairs). */
    public static int makeEven(int size) {
        return Math.max(2, size & ~1);
    }

    /** Seconds from a start in SystemClock.elapsedRealtime() ms (the session clock) to now. */
    public static float elapsedSince(long startMillis) {
        return (SystemClock.elapsedRealtime() - startMillis) / 1000f;
    }

    /** Key of the screen-to-video scale setScreenMetric stores (gesture coordinates use it). */
    public static final String SCALE_KEY = "screen_scale";

    private static final java.util.Map<String, Float> floats = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Stores the factor from screen pixels to video pixels under SCALE_KEY: the video's short side
     * over the screen's, never above 1. A resolution of 0 (not set) keeps screen pixels (1).
     */
    public static void setScreenMetric(int videoShortSide, Context context) {
        float scale = 1f;
        if (context != null && videoShortSide > 0) {
            android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
            if (shortSide > 0) {
                scale = Math.min(1f, videoShortSide / (float) shortSide);
            }
        }
        floats.put(SCALE_KEY, scale);
    }

    /** A stored float; 1 when nothing is stored under key. */
    public static float getFloat(String key) {
        Float value = key != null ? floats.get(key) : null;
        return value != null ? value : 1f;
    }

    /** Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE of the context, _UNDEFINED without one. */
    public static int getOrientation(Context context) {
        return context != null ? context.getResources().getConfiguration().orientation
                : android.content.res.Configuration.ORIENTATION_UNDEFINED;
    }

    /** The class of that name, or null when the app does not have it. */
    public static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /** The entry name of the view's id ("login_button"), or "" when it has none. */
    public static String getResourceName(android.view.View view) {
        int id = view.getId();
        if (id == android.view.View.NO_ID || view.getResources() == null) return "";
        try {
            return view.getResources().getResourceEntryName(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return "";
        }
    }

    /** Wall-clock time in milliseconds. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** The display density of the app (1 for mdpi); 1 before the SDK has a context. */
    public static float displayDensity() {
        return applicationContext != null ? applicationContext.getResources().getDisplayMetrics().density : 1f;
    }

    /** Density-independent pixels to pixels. */
    public static float distanceInPixels(int dp, float density) {
        return dp * density;
    }
}
