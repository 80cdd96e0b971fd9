package app.occlusion

import android.util.Size

/** The device facts capture decisions are logged with. */
data class DeviceInfo(
    val manufacturer: String,
    val model: String,
    val androidVersion: Int,
    val totalMemoryMb: Long,
    val density: Float,
    val resolution: Size,
)
