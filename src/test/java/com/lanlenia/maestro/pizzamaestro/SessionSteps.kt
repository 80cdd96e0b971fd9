package com.lanlenia.maestro.pizzamaestro

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.BatteryManager
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import java.nio.file.Files
import java.time.Instant

/**
 * AppHost's steps for the session's end and its upload:
 * {"do":"resume"}: the user comes back to the app (the stopped activity restarts and resumes);
 * {"do":"backend","refuse":true|false}: the backend stand-in refuses every request (503) from now
 * on, or takes them again;
 * {"do":"stored"}: what the stand-in has stored, by session id: each file with its size, and for a
 * data file the events, screens (with their gestures) and gestures it holds; then the sessions it
 * was told were cancelled.
 */
object SessionSteps {

    fun handles(action: String) = action == "resume" || action == "backend" || action == "stored"

    fun run(app: AppDriver, step: JSONObject): List<String> {
        val backend = SdkDriver.current!!.backend
        when (step.getString("do")) {
            "resume" -> {
                app.controller.restart().resume()
                return app.settle() + SdkDriver.current!!.settle()
            }
            "backend" -> backend.refuseUntil(if (step.getBoolean("refuse")) Instant.MAX else Instant.MIN)
            else -> return settled(app)
        }
        return app.settle()
    }

    /** What the stand-in stored, once uploads in flight have landed (nothing new for a second). */
    fun settled(app: AppDriver): List<String> {
        val deadline = System.currentTimeMillis() + 15_000
        var last = stored()
        while (System.currentTimeMillis() < deadline) {
            app.settle()
            Thread.sleep(1_000)
            val now = stored()
            if (now == last) break
            last = now
        }
        return last
    }

    /** What the stand-in stored: one line per session, file and screen, and the data file's events and gestures. */
    fun stored(): List<String> {
        val backend = SdkDriver.current!!.backend
        val lines = ArrayList<String>()
        // Sessions in the order their first file arrived.
        val sessions = backend.stored().groupBy { it.sessionId }.entries
            .sortedBy { (id, files) -> files.minOf { Files.getLastModifiedTime(backend.file(id, it.file)) } }
        for ((sessionId, files) in sessions) {
            lines.add("session $sessionId")
            for (file in files) {
                val debugLog = if (file.file.startsWith("sdklogs")) ", debug log" else ""
                lines.add("  ${file.file} (${file.size} bytes$debugLog)")
                if (file.file != "data.json") continue
                val data = JSONObject(Files.readString(backend.file(file.sessionId, file.file)))
                lines.add("    events: ${names(data.getJSONArray("events"))}")
                val screens = data.getJSONArray("screens")
                for (i in 0 until screens.length()) {
                    val screen = screens.getJSONObject(i)
                    lines.add("    screen ${screen.optString("name")}: gestures ${names(screen.optJSONArray("gestures") ?: JSONArray())}")
                }
                lines.add("    gestures: ${names(data.getJSONArray("gestures"))}")
            }
        }
        for ((sessionId, reason) in backend.cancelled()) lines.add("cancelled $sessionId (reason $reason)")
        if (lines.isEmpty()) lines.add("nothing stored")
        return lines
    }

    private fun names(items: JSONArray) = (0 until items.length()).map { items.getJSONObject(it).opt("name") }.toString()

    /**
     * The device as on Wi-Fi with a charged battery: the active network is a connected, validated,
     * unmetered Wi-Fi network, and the battery's sticky broadcast says 80%.
     */
    @JvmStatic
    fun deviceOnWifi() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        for (capability in listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
            shadowOf(capabilities).addCapability(capability)
        }
        connectivity.setNetworkCapabilities(manager.activeNetwork, capabilities)
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
    }
}
