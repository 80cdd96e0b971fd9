/*
 * Builds a LogEntry from the current backend session, the formatted time, the device ID, the
 * screen name, the previous stored session and app details, all gathered at call time. The
 * lifecycle manager, service locator and session store come from static fields, and the locator
 * and store are created and cached there when absent. A null session, screen or params map becomes
 * an empty value because LogEntry rejects nulls.
 */
package app.session;

import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import app.core.AppContext;
import app.device.DeviceInfo;
import kotlin.jvm.internal.Intrinsics;
import app.orientation.Keys;
import app.screenaction.module.ScreenActionModule;
import app.util.ActivityHelper;

/**
 * Creates a LogEntry by gathering device info, session IDs, and params at
 * call-time. Backend session ID from LifecycleManager; an empty string is
 * used when there is none. Event params go into a separate `params` field,
 * NOT root object.
 */
public final class LogEntryFactory {

    public final Context context;

    public LogEntryFactory(Context context) {
        if (context == null) throw new NullPointerException("context");
        this.context = context;
    }

    public final LogEntry createLogEntry(String tag, String logLevel, Map params) {
        if (tag == null) throw new NullPointerException("tag");
        if (logLevel == null) throw new NullPointerException("logLevel");

        LifecycleManager lifecycleManager = LifecycleManager.instance;
        SessionRef current = lifecycleManager != null ? lifecycleManager.currentSessionInfo() : null;
        String sessionId = current != null ? current.backendSessionId : null;

        // Locale.US keeps digits and separators the same whatever the device language; a new
        // formatter is built on each call.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());

        String deviceId = DeviceInfo.getDeviceId(context);

        float timeline = ActivityHelper.elapsedSince(Keys.sessionStartTime);

        // The first call creates the shared locator from the app and module singletons, and later
        // calls reuse it.
        if (ServiceLocator.instance == null) {
            AppContext appContext = AppContext.Companion.getInstance();
            ScreenActionModule module = ScreenActionModule.Companion.getInstance();
            ServiceLocator.instance = new ServiceLocator(appContext, module);
        }
        ServiceLocator serviceLocator = ServiceLocator.instance;
        Intrinsics.checkNotNull(serviceLocator);
        // The event buffer supplies the last screen name, and a null name becomes an empty string.
        EventBuffer clockSource = (EventBuffer) serviceLocator.getEventBuffer();
        String screen = clockSource.lastScreenName();
        if (screen == null) {
            screen = "";
        }

        String xSession = sessionId != null ? sessionId : "";

        SessionStore sessionStore = SessionStore.instance;
        if (sessionStore == null) {
            // The new store is cached in the static field for later calls.
            sessionStore = new SessionStore(this.context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE));
            SessionStore.instance = sessionStore;
        }
        // Previous session: the entry before the current backend session, else the last stored one
        int lastIndex = sessionStore.sessionIds.length - 1;
        String lastSessionID;
        if (sessionId != null) {
            int i = 0;
            boolean found = false;
            String[] existingSessions;
            // Scans every stored ID; when there are duplicates, the last matching index wins.
            while (true) {
                existingSessions = sessionStore.sessionIds;
                if (i >= existingSessions.length) {
                    break;
                }
                if (existingSessions[i].equals(sessionId)) {
                    lastIndex = i;
                    found = true;
                }
                i++;
            }
            // Example: stored [a, b, c] with session b gives index 0, so a; session a gives -1, so
            // an empty string; an unknown session keeps index 2, so c.
            if (found) {
                lastIndex--;
            }
            lastSessionID = lastIndex >= 0 ? existingSessions[lastIndex] : "";
        } else {
            // With no backend session, the last stored ID is used directly.
            lastSessionID = sessionStore.sessionIds[lastIndex];
        }

        // A null map yields an empty params object rather than null.
        JSONObject paramsObj = params != null ? new JSONObject(params) : new JSONObject();

        long timestampMillis = System.currentTimeMillis();

        String osVersion = DeviceInfo.getOsVersion();

        String deviceModel = Build.MODEL;

        // Takes the first element of the version pair returned by ActivityHelper.
        String appVersion = (String) ActivityHelper.getVersionInfo(context).first;

        String appPackage = context.getPackageName();

        return new LogEntry(timestamp, tag, deviceId, logLevel, timeline, screen, lastSessionID, xSession, paramsObj, timestampMillis, osVersion, deviceModel, appVersion, appPackage);
    }
}
