package com.uxcam.screenaction.log

import android.util.Log

/**
 * The SDK's debug logger. Every line goes to android.util.Log under "UXCam" plus its [LogTag].
 * The plain levels (d, i, w, e) always write; the debug family (debugD ... debugV) writes once
 * [configure] has turned verbose logging or the verbose debug mode on.
 */
class Verbose {

    enum class LogTag { DEFAULT, EVENT, OCCLUSION, SCREEN_RECORDING, SESSION, SESSION_UPLOAD, USER_PROPERTIES, VERIFY }

    companion object {
        @Volatile
        private var debugEnabled = false

        @JvmStatic
        fun configure(verbose: Boolean, debugMode: Boolean) {
            debugEnabled = verbose || debugMode
        }

        private fun tag(tag: LogTag) = if (tag == LogTag.DEFAULT) "UXCam" else "UXCam." + tag.name

        @JvmStatic @JvmOverloads fun d(message: String?, tag: LogTag = LogTag.DEFAULT) { Log.d(tag(tag), message.toString()) }
        @JvmStatic @JvmOverloads fun i(message: String?, tag: LogTag = LogTag.DEFAULT) { Log.i(tag(tag), message.toString()) }
        @JvmStatic @JvmOverloads fun w(message: String?, tag: LogTag = LogTag.DEFAULT) { Log.w(tag(tag), message.toString()) }
        @JvmStatic @JvmOverloads fun e(message: String?, tag: LogTag = LogTag.DEFAULT) { Log.e(tag(tag), message.toString()) }

        @JvmStatic @JvmOverloads fun debugV(message: String?, tag: LogTag = LogTag.DEFAULT) { if (debugEnabled) Log.v(tag(tag), message.toString()) }
        @JvmStatic @JvmOverloads fun debugD(message: String?, tag: LogTag = LogTag.DEFAULT) { if (debugEnabled) d(message, tag) }
        @JvmStatic @JvmOverloads fun debugI(message: String?, tag: LogTag = LogTag.DEFAULT) { if (debugEnabled) i(message, tag) }
        @JvmStatic @JvmOverloads fun debugW(message: String?, tag: LogTag = LogTag.DEFAULT) { if (debugEnabled) w(message, tag) }
        @JvmStatic @JvmOverloads fun debugE(message: String?, tag: LogTag = LogTag.DEFAULT) { if (debugEnabled) e(message, tag) }
    }
}
