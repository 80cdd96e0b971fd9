package com.lanlenia.maestro.pizzamaestro

import android.os.Handler
import android.os.Looper
import app.session.ServiceLocator
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.LockSupport

/**
 * AppHost's steps for what goes wrong in the app and the reports the SDK keeps of it:
 * {"do":"crash","message":"..."}: an exception nobody catches is thrown on the app's main thread;
 * as the platform's looper does, it leaves the loop and goes to the thread's default handler (the
 * SDK's crash handler while a session records, which hands it on to the handler it replaced). The
 * platform's handler, which would end the process, prints what it got, and the start goes on.
 * {"do":"blockMainThread","seconds":6}: the main thread is kept busy that long, then runs again.
 * {"do":"sessionData"}: each session data file the backend stand-in stored since the last such
 * step: the user's identity and properties, the session's properties, its exception and ANR
 * reports and its crash report.
 */
object ReportSteps {
    private val printed = HashSet<String>()

    fun handles(action: String) = action == "crash" || action == "blockMainThread" || action == "sessionData"

    fun run(app: AppDriver, step: JSONObject): List<String> = when (step.getString("do")) {
        "crash" -> crash(app, step.getString("message"))
        "blockMainThread" -> block(app, step.getLong("seconds"))
        else -> sessionData()
    }

    /**
     * The platform's default handler for uncaught exceptions, set as the app's process starts; on a
     * device it ends the process, here it prints what reached it.
     */
    @JvmStatic
    fun installPlatformHandler() {
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            println("<< platform handler: ${e.javaClass.name}: ${e.message} on thread ${thread.name} (the process would end here)")
        }
    }

    private fun crash(app: AppDriver, message: String): List<String> {
        val main = Looper.getMainLooper()
        app.settle()
        Handler(main).post { throw IllegalStateException(message) }
        try {
            shadowOf(main).idle()
        } catch (e: Throwable) {
            // The exception ends the looper's loop; the thread's default handler gets it.
            Thread.getDefaultUncaughtExceptionHandler()?.uncaughtException(main.thread, e)
        }
        return app.settle() + SdkDriver.current!!.settle()
    }

    private fun block(app: AppDriver, seconds: Long): List<String> {
        val events = ServiceLocator.getInstance().getEventBuffer()
        val before = events.eventsJson.length()
        Thread.sleep(TimeUnit.SECONDS.toMillis(seconds))
        // The main thread runs again: the watchdog's pending tick runs and the watchdog reports.
        val deadline = System.currentTimeMillis() + 3_000
        while (System.currentTimeMillis() < deadline && events.eventsJson.length() == before) {
            shadowOf(Looper.getMainLooper()).idle()
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(20))
        }
        val answers = ArrayList<String>()
        for (i in before until events.eventsJson.length()) {
            answers.add("event saved: ${events.eventsJson.getJSONObject(i).optString("name")}")
        }
        return answers + app.settle()
    }

    /** The data files stored since the last call; waits up to twenty seconds for the first one. */
    private fun sessionData(): List<String> {
        val lines = ArrayList<String>()
        for ((sessionId, data) in storedData { it !in printed }) {
            printed.add(sessionId)
            lines.add("session $sessionId")
            lines.add("  user: ${data.opt("userIdentity")} ${data.optJSONObject("userProperties")}")
            lines.add("  session properties: ${data.optJSONObject("sessionProperties")}")
            for (event in events(data)) {
                event.optJSONObject("exception")?.let {
                    lines.add("  exception: ${exception(it)} ${event.optJSONObject("params") ?: ""}")
                }
                event.optJSONObject("anr")?.let {
                    lines.add("  ANR: main thread blocked ${it.optLong("blockedMs")} ms; ${it.optJSONArray("threads")?.length()} threads dumped")
                }
            }
            if (data.optBoolean("crashed")) lines.add("  crash: ${exception(JSONObject(data.getString("crashLog")))}")
        }
        if (lines.isEmpty()) lines.add("no new session data stored")
        return lines
    }

    /**
     * The data files the backend stand-in stored for the sessions the filter picks, by backend
     * session id; waits up to twenty seconds while fewer than atLeast are stored.
     */
    fun storedData(atLeast: Int = 1, pick: (String) -> Boolean): Map<String, JSONObject> {
        val backend = SdkDriver.current!!.backend
        val deadline = System.currentTimeMillis() + 20_000
        var stored = backend.stored().filter { it.file == "data.json" && pick(it.sessionId) }
        while (stored.size < atLeast && System.currentTimeMillis() < deadline) {
            SdkDriver.current!!.settle()
            stored = backend.stored().filter { it.file == "data.json" && pick(it.sessionId) }
        }
        return stored.associate { it.sessionId to JSONObject(Files.readString(backend.file(it.sessionId, it.file))) }
    }

    fun events(data: JSONObject): List<JSONObject> {
        val events = data.optJSONArray("events") ?: JSONArray()
        return (0 until events.length()).map { events.getJSONObject(it) }
    }

    private fun exception(report: JSONObject) =
        "${report.optString("UnhandledExceptionName")}: ${report.optString("UnhandledExceptionReason")} " +
            "at ${report.optJSONArray("UnhandledExceptionCallStack")?.opt(0)}"
}
