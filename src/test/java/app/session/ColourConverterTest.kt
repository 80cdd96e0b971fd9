package app.session

import android.graphics.Bitmap
import android.graphics.Color
import org.jcodec.common.model.ColorSpace
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The colour-space converters the registry hands out, on small known inputs. */
@RunWith(RobolectricTestRunner::class)
class ColourConverterTest {

    private fun convert(from: ColorSpace, to: ColorSpace, src: RegionMap, dst: RegionMap): RegionMap {
        FormatConverterRegistry.converters[from]!![to]!!.convert(src, dst)
        return dst
    }

    @Test
    fun frameBitmapToYuv420StudioRangeLumaAndOneAveragedChromaSamplePerBlock() {
        // The recording's path: a 2x2 bitmap (white, black / red, blue) read as RGB, then to 4:2:0.
        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        bitmap.setPixel(0, 0, Color.WHITE)
        bitmap.setPixel(1, 0, Color.BLACK)
        bitmap.setPixel(0, 1, Color.RED)
        bitmap.setPixel(1, 1, Color.BLUE)
        val yuv = convert(ColorSpace.RGB, ColorSpace.YUV420J, RegionMapConverter.toRegionMap(bitmap), RegionMap.create(2, 2, ColorSpace.YUV420J))
        assertArrayEquals(intArrayOf(235, 16, 82, 41), yuv.counts[0])
        // U: 128, 128, 90, 240 and V: 128, 128, 240, 110, each averaged down (sum >> 2).
        assertArrayEquals(intArrayOf(146), yuv.counts[1])
        assertArrayEquals(intArrayOf(151), yuv.counts[2])
    }

    @Test
    fun fullRangeToStudioRangeScalesBySevenEighths() {
        val src = RegionMap.create(2, 2, ColorSpace.YUV420J)
        src.counts[0] = intArrayOf(0, 255, 128, 64)
        src.counts[1] = intArrayOf(0)
        src.counts[2] = intArrayOf(255)
        val dst = convert(ColorSpace.YUV420J, ColorSpace.YUV420, src, RegionMap.create(2, 2, ColorSpace.YUV420))
        assertArrayEquals(intArrayOf(16, 239, 128, 72), dst.counts[0])
        assertArrayEquals(intArrayOf(16), dst.counts[1])
        assertArrayEquals(intArrayOf(239), dst.counts[2])
    }

    @Test
    fun studioRange422ToFullRange420ExpandsLumaAndAveragesChromaRowPairs() {
        val src = RegionMap.create(2, 2, ColorSpace.YUV422)
        src.counts[0] = intArrayOf(16, 235, 126, 16)
        src.counts[1] = intArrayOf(128, 240)
        src.counts[2] = intArrayOf(16, 16)
        val dst = convert(ColorSpace.YUV422, ColorSpace.YUV420J, src, RegionMap.create(2, 2, ColorSpace.YUV420J))
        assertArrayEquals(intArrayOf(0, 250, 125, 0), dst.counts[0])
        assertArrayEquals(intArrayOf(192), dst.counts[1])
        assertArrayEquals(intArrayOf(0), dst.counts[2])
    }
}
