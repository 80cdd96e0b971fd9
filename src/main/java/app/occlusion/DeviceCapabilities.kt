/*
 * Works out which screen-capture path and limits suit the running device and packs them into one
 * CaptureCapabilityProfile. resolveConfig is the entry point: it runs the probes for pixel copy,
 * surface control and GL support, then works out bitmap limits, capture method, vendor and OS
 * quirks and a render budget, and reports the result to telemetry. Boolean probes are memoized by
 * string key in a shared map, and the finished profile is kept in cachedConfig. Later calls return
 * that same object until reset clears both caches.
 */
package app.occlusion

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Size
import java.util.Locale

/**
 * Device capability detection with detailed diagnostics
 */
class DeviceCapabilities(
    context: Context,
    private val telemetry: OcclusionTelemetry
) {
    /**
     * Keeping the application context avoids holding on to whatever shorter-lived context the
     * caller passed in.
     */
    private val appContext: Context = context.applicationContext
    /**
     * Values are stored as Any and cast back to Boolean by each probe, so every key must always
     * hold a Boolean.
     */
    private val cache = mutableMapOf<String, Any>()
    /**
     * Null until the first resolveConfig call and again after reset.
     */
    private var cachedConfig: CaptureCapabilityProfile? = null

    private fun buildBudget(): RenderBudget {
        val am = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memClass = am.memoryClass
        val lowRam = am.isLowRamDevice

        // The frame budget follows the capture path in priority order: 25 ms for pixel copy, 35 ms
        // with GL ES 2.0, otherwise 60 ms, later multiplied to nanoseconds (25 ms becomes
        // 25_000_000).
        val frameBudgetMs = when {
            usesPixelCopy() -> 25L
            supportsHardwareAcceleration() -> 35L
            else -> 60L
        }

        // The low-RAM flag wins over the memory class, so a low-RAM device gets 10 even with a
        // large class; a normal device with class 192 gets 15.
        val maxStack = when {
            lowRam -> 10f
            memClass < 128 -> 12f
            memClass < 256 -> 15f
            else -> 20f
        }

        // The blur radius is a quarter of the memory class, capped at 50: class 128 gives 32,
        // class 256 gives 64 and is cut to 50.
        return RenderBudget(
            maxFrameTimeNs = frameBudgetMs * 1_000_000L,
            maxBlurRadius = (memClass / 4).coerceAtMost(50),
            maxDownscaleRatio = if (supportsHardwareAcceleration()) 25f else 45f,
            shouldThrottle = lowRam,
            maxConsecutiveStack = maxStack
        )
    }

    private fun supportsHardwareAcceleration(): Boolean {
        return cache.getOrPut("hardware_acceleration") {
            try {
                val am = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means
                // OpenGL ES 2.0 or newer.
                am.deviceConfigurationInfo.reqGlEsVersion >= 0x20000
            } catch (e: Exception) {
                false
            }
        } as Boolean
    }

    private fun usesPixelCopy(): Boolean {
        return cache.getOrPut("pixelcopy") {
            // Needs API 26 or later; hasPixelCopyBug returns false, so on those levels only
            // needsPixelCopyWorkaround can rule pixel copy out.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    !needsPixelCopyWorkaround() &&
                    !hasPixelCopyBug()
        } as Boolean
    }

    private fun usesSurfaceControl(): Boolean {
        return cache.getOrPut("surfacecontrol") {
            // The cached value is constant false, so selectRenderMode picks LEGACY_DRAW whenever
            // pixel copy is not used.
            false
        } as Boolean
    }

    private fun selectRenderMode(): CaptureMethod {
        return when {
            usesPixelCopy() -> CaptureMethod.PIXEL_COPY
            usesSurfaceControl() -> CaptureMethod.SURFACE_CONTROL_EXPERIMENTAL
            else -> CaptureMethod.LEGACY_DRAW
        }
    }

    private fun collectDeviceInfo(): DeviceInfo {
        val metrics = appContext.resources.displayMetrics
        val memInfo = ActivityManager.MemoryInfo()
        (appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .getMemoryInfo(memInfo)

        // totalMem is in bytes; dividing by 1024 * 1024 turns 4294967296 into 4096 MB.
        return DeviceInfo(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            androidVersion = Build.VERSION.SDK_INT,
            totalMemoryMb = memInfo.totalMem / (1024 * 1024),
            density = metrics.density,
            resolution = Size(metrics.widthPixels, metrics.heightPixels)
        )
    }

    private fun collectQuirks(): List<DeviceQuirk> {
        val quirks = mutableListOf<DeviceQuirk>()

        // Only the first matching vendor branch runs, so each device gets quirks from at most one
        // vendor group.
        when {
            isSamsung() -> {
                if (isAndroidOreoToPie()) {
                    quirks.add(DeviceQuirk.SAMSUNG_HARDWARE_LAYER_ISSUE)
                }
                // Samsung specific PixelCopy quirks
                if (Build.MODEL.lowercase().contains("galaxy")) {
                    quirks.add(DeviceQuirk.SAMSUNG_PIXELCOPY_DELAY)
                }
            }
            isGooglePixel() -> {
                if (isAndroidOreo()) {
                    quirks.add(DeviceQuirk.PIXEL_COPY_TIMEOUT)
                }
            }
            isXiaomi() -> {
                quirks.add(DeviceQuirk.XIAOMI_SCREENSHOT_RESTRICTION)
                // MIUI specific overlay restrictions
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    quirks.add(DeviceQuirk.MIUI_PERMISSION_OVERLAY)
                }
            }
            isHuawei() -> {
                quirks.add(DeviceQuirk.HUAWEI_GPU_RENDERING_ISSUE)
                // EMUI specific secure window handling
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    quirks.add(DeviceQuirk.EMUI_SECURE_WINDOW)
                }
            }
            isOnePlus() -> {
                // OxygenOS Canvas rendering issues
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    quirks.add(DeviceQuirk.ONEPLUS_CANVAS_CORRUPTION)
                }
            }
            isColorOs() -> {
                // ColorOS overlay management
                quirks.add(DeviceQuirk.COLOR_OS_OVERLAY_RESTRICTION)
            }
        }

        // General device quirks
        if (isAndroid12OrLater()) {
            quirks.add(DeviceQuirk.COMPOSE_RENDERING_DELAY)
        }
        if (hasSurfaceViewCaptureFailure()) {
            quirks.add(DeviceQuirk.SURFACE_VIEW_CAPTURE_FAILURE)
        }
        // A low-RAM device also passes isMemoryConstrained, so it gets both HIGH_MEMORY_PRESSURE
        // and LOW_RAM_DEVICE.
        if (isMemoryConstrained()) {
            quirks.add(DeviceQuirk.HIGH_MEMORY_PRESSURE)
        }
        if (isLowRamDevice()) {
            quirks.add(DeviceQuirk.LOW_RAM_DEVICE)
        }
        // A plain substring test, so any hardware or board name containing "mt" counts.
        if (isMediaTek()) {
            quirks.add(DeviceQuirk.MEDIATEK_BITMAP_ALLOCATION)
        }
        
        // Android version specific quirks
        when (Build.VERSION.SDK_INT) {
            // Matches only exact API levels, and at most one of these quirks is added; R and S
            // share the same entry.
            Build.VERSION_CODES.O -> {
                quirks.add(DeviceQuirk.ANDROID_O_PIXELCOPY_BUGS)
            }
            Build.VERSION_CODES.Q -> {
                quirks.add(DeviceQuirk.ANDROID_Q_SCOPED_STORAGE)
            }
            Build.VERSION_CODES.R, Build.VERSION_CODES.S -> {
                quirks.add(DeviceQuirk.ANDROID_R_PRIVACY_CHANGES)
            }
        }

        return quirks
    }

    private fun maxBitmapSize(): Size {
        return try {
            val metrics = appContext.resources.displayMetrics
            val maxTexSize = maxTextureDimension()
            // Each side is the texture limit or twice the screen side, whichever is smaller: on
            // 1080x2400 the limit is 4096, giving 2160x4096.
            Size(
                minOf(maxTexSize, metrics.widthPixels * 2),
                minOf(maxTexSize, metrics.heightPixels * 2)
            )
        } catch (e: Exception) {
            // Any failure reading display metrics falls back to a 4096x4096 bitmap limit.
            Size(4096, 4096)
        }
    }

    private fun maxTextureDimension(): Int {
        return try {
            val metrics = appContext.resources.displayMetrics
            val largestDim = maxOf(metrics.widthPixels, metrics.heightPixels)
            
            // Tier by the largest screen dimension, capped at twice that dimension
            minOf(
                when {
                    largestDim >= 3000 -> 8192  // High-res screens
                    largestDim >= 2000 -> 4096  // Standard screens
                    largestDim >= 1500 -> 2048  // Older screens
                    else -> 1024               // Small screens
                },
                (largestDim * 2)
            )
        } catch (e: Exception) {
            4096 // safe default
        }
    }

    private fun isAndroidOreoToPie(): Boolean {
        // The until range excludes Q, so this covers API 26 to 28.
        return Build.VERSION.SDK_INT in Build.VERSION_CODES.O until Build.VERSION_CODES.Q
    }

    private fun isAndroid12OrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    private fun isMemoryConstrained(): Boolean {
        val am = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.isLowRamDevice || am.memoryClass < 128
    }

    private fun isAndroidOreo(): Boolean {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O
    }

    private fun hasPixelCopyBug(): Boolean {
        return false
    }

    private fun hasSurfaceViewCaptureFailure(): Boolean {
        return isSamsung() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
    }

    private fun isHuawei(): Boolean {
        return Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)
    }

    private fun needsPixelCopyWorkaround(): Boolean {
        // && binds tighter than ||, so this means Samsung on exactly API 26, or Huawei on API 28
        // or earlier.
        return isSamsung() && Build.VERSION.SDK_INT == Build.VERSION_CODES.O ||
                isHuawei() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
    }

    private fun isLowRamDevice(): Boolean {
        val am = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.isLowRamDevice
    }

    private fun isMediaTek(): Boolean {
        return try {
            val hardware = Build.HARDWARE.lowercase(Locale.ROOT)
            val board = Build.BOARD.lowercase(Locale.ROOT)
            hardware.contains("mt") || 
            board.contains("mt") ||
            hardware.contains("mediatek") || 
            board.contains("mediatek")
        } catch (e: Exception) {
            false
        }
    }

    private fun isOnePlus(): Boolean {
        return Build.MANUFACTURER.equals("OnePlus", ignoreCase = true)
    }

    private fun isColorOs(): Boolean {
        return Build.MANUFACTURER.lowercase(Locale.ROOT) in listOf("oppo", "realme", "vivo")
    }

    private fun isGooglePixel(): Boolean {
        return Build.MANUFACTURER.equals("Google", ignoreCase = true) &&
                Build.MODEL.startsWith("Pixel", ignoreCase = true)
    }

    private fun isSamsung(): Boolean {
        return Build.MANUFACTURER.equals("samsung", ignoreCase = true)
    }

    private fun isXiaomi(): Boolean {
        return Build.MANUFACTURER.lowercase(Locale.ROOT) in listOf("xiaomi", "redmi", "poco")
    }

    fun resolveConfig(): CaptureCapabilityProfile {
        // A cached profile is returned as is, without probing again or reporting to telemetry.
        cachedConfig?.let { return it }

        collectDeviceInfo()
        // Argument order must match the profile constructor's parameters, and selectRenderMode
        // relies on the probes already cached just above.
        val profile = CaptureCapabilityProfile(
            usesPixelCopy(),
            usesSurfaceControl(),
            supportsHardwareAcceleration(),
            maxBitmapSize(),
            selectRenderMode(),
            collectQuirks(),
            buildBudget()
        )

        // The profile is cached before telemetry is called, so if recordDeviceQuirks throws, the
        // profile stays cached but the exception still reaches the caller.
        cachedConfig = profile
        telemetry.recordDeviceQuirks(profile)
        return profile
    }

    fun reset() {
        // Clearing both caches makes the next resolveConfig read the device again and report a new
        // profile to telemetry.
        cache.clear()
        cachedConfig = null
    }
}
