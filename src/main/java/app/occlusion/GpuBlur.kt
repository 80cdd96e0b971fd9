package app.occlusion

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

/** Blurs a bitmap in place on the GPU with the platform's intrinsic blur (radius up to 25px). */
@Suppress("DEPRECATION")
object GpuBlur {

    @JvmStatic
    fun isAvailable(): Boolean =
        try {
            Class.forName("android.renderscript.ScriptIntrinsicBlur")
            true
        } catch (_: Throwable) {
            false
        }

    /** False when the bitmap was not processed, so the caller can blur on the CPU instead. */
    @JvmStatic
    fun blur(context: Context, bitmap: Bitmap, radius: Float): Boolean {
        if (radius <= 0f || bitmap.isRecycled || !bitmap.isMutable) return false
        var rs: RenderScript? = null
        return try {
            rs = RenderScript.create(context)
            val input = Allocation.createFromBitmap(rs, bitmap)
            val output = Allocation.createTyped(rs, input.type)
            val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            script.setRadius(radius.coerceIn(0.1f, 25f))
            script.setInput(input)
            script.forEach(output)
            output.copyTo(bitmap)
            true
        } catch (_: Throwable) {
            false
        } finally {
            rs?.destroy()
        }
    }
}
