package app.session

import android.graphics.Bitmap
import android.graphics.Color
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.jcodec.common.model.Rect
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The colour-space converter the recording's frames go through, on a small known input. */
@RunWith(RobolectricTestRunner::class)
class ColourConverterTest {

    private fun convert(from: ColorSpace, to: ColorSpace, src: Picture, dst: Picture): Picture {
        FormatConverterRegistry.converters[from]!![to]!!.transform(src, dst)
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
        val yuv = convert(ColorSpace.RGB, ColorSpace.YUV420J, PictureConverter.toPicture(bitmap), Picture.create(2, 2, ColorSpace.YUV420J, Rect(0, 0, 2, 2)))
        assertArrayEquals(intArrayOf(235, 16, 82, 41), yuv.data[0])
        // U: 128, 128, 90, 240 and V: 128, 128, 240, 110, each averaged down (sum >> 2).
        assertArrayEquals(intArrayOf(146), yuv.data[1])
        assertArrayEquals(intArrayOf(151), yuv.data[2])
    }
}
