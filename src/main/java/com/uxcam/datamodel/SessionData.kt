package com.uxcam.datamodel

/** What the app tells about the session being recorded: its session properties. */
class SessionData {
    @JvmField
    var properties: MutableMap<String, Any?> = HashMap()
}
