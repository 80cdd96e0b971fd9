package app.session

import android.media.MediaFormat
import org.jcodec.containers.mp4.boxes.BoxFactory
import org.jcodec.containers.mp4.boxes.ChunkOffsets64Box
import org.jcodec.containers.mp4.boxes.NodeBox
import org.jcodec.containers.mp4.boxes.SampleSizesBox
import org.jcodec.containers.mp4.boxes.SampleToChunkBox.SampleToChunkEntry
import org.jcodec.containers.mp4.boxes.TimeToSampleBox.TimeToSampleEntry
import org.jcodec.containers.mp4.boxes.TrakBox
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.file.Files
import org.jcodec.containers.mp4.boxes.Box as JBox
import org.jcodec.containers.mp4.boxes.FileTypeBox as JFileTypeBox
import org.jcodec.containers.mp4.boxes.SampleToChunkBox as JSampleToChunkBox
import org.jcodec.containers.mp4.boxes.TimeToSampleBox as JTimeToSampleBox

/** The project's MP4 box writer and its raw H.264 file (H264Writer, H264Reader), read back. */
@RunWith(RobolectricTestRunner::class)
class VideoFileTest {

    @Test
    fun boxesWrittenByTheProjectAreReadByJCodec() {
        val stbl = CompositeBlock(NamedTimer("stbl"))
        stbl.children.addAll(listOf(
            TimeToSampleBox(arrayOf(TimeToSampleEntry(3, 100))),
            SampleToChunkBox(arrayOf(SampleToChunkEntry(1, 3, 1))),
            SampleSizeBox(intArrayOf(10, 20, 30)),
            ChunkOffsetBox(longArrayOf(48L, 5_000_000_000L))
        ))
        val minf = MediaInfoBox().also { it.children.add(stbl) }
        val mdia = MediaBox()
        mdia.children.addAll(listOf(MediaHeaderBox(1000, 300, 0, 0), HandlerBox("mhlr", "vide"), minf))
        val trak = TrackBox().also { it.children.add(mdia) }
        val buffer = ByteBuffer.allocate(1024)
        FileTypeBox("isom", listOf("isom", "avc1")).write(buffer)
        trak.write(buffer)
        buffer.flip()

        // JCodec 0.1.9 parses no ftyp to its end, so that one is checked against JCodec's own writer.
        val ftyp = ByteBuffer.allocate(24).also { JFileTypeBox("isom", 512, listOf("isom", "avc1")).write(it) }
        assertEquals(ftyp.flip(), buffer.slice().limit(24))
        buffer.position(24)
        val read = NodeBox.parseChildBox(buffer, BoxFactory.getDefault()) as TrakBox
        assertEquals(0, buffer.remaining())
        assertEquals(1000, read.timescale)
        assertEquals(300L, read.mediaDuration)
        assertEquals("vide", read.handlerType)
        val table = read.mdia.minf.stbl
        val stts = JBox.findFirst(table, JTimeToSampleBox::class.java, "stts").entries.single()
        assertEquals(3 to 100, stts.sampleCount to stts.sampleDuration)
        val stsc = JBox.findFirst(table, JSampleToChunkBox::class.java, "stsc").sampleToChunk.single()
        assertEquals(Triple(1L, 3, 1), Triple(stsc.first, stsc.count, stsc.entry))
        assertArrayEquals(intArrayOf(10, 20, 30), JBox.findFirst(table, SampleSizesBox::class.java, "stsz").sizes)
        assertArrayEquals(longArrayOf(48L, 5_000_000_000L), JBox.findFirst(table, ChunkOffsets64Box::class.java, "co64").chunkOffsets)
    }

    @Test
    fun rawH264FileReadsBackItsHeaderAndSamplesFinishedOrCutShort() {
        val file = File(Files.createTempDirectory("h264").toFile(), "video.h264")
        val writer = H264Writer(file, 192, 288, 10)
        val format = MediaFormat.createVideoFormat("video/avc", 192, 288)
        format.setByteBuffer("csd-0", ByteBuffer.wrap(byteArrayOf(0x67, 1, 2)))
        format.setByteBuffer("csd-1", ByteBuffer.wrap(byteArrayOf(0x68, 3)))
        writer.writeSampleData(1, 0, ByteBuffer.wrap(byteArrayOf(9)))
        writer.setFormat(format)
        writer.writeSampleData(1, 0, ByteBuffer.wrap(byteArrayOf(1, 2, 3)))
        writer.writeSampleData(0, 100_000, ByteBuffer.wrap(byteArrayOf(4, 5)))
        writer.finish()
        assertEquals(true, CrashSafeFileHelper.isValid(file))

        // Finished: the header, then each sample written after it (the one before the header is dropped).
        H264Reader(file).use { reader ->
            val header = reader.header
            assertEquals(listOf(192, 288, 10), listOf(header.width, header.height, header.frameRate))
            assertArrayEquals(byteArrayOf(0x67, 1, 2), header.sps)
            assertArrayEquals(byteArrayOf(0x68, 3), header.pps)
            assertEquals(listOf("0/1/[1, 2, 3]", "100000/0/[4, 5]"), samples(reader))
        }

        // Cut short as a crash leaves it (no trailer, the last record half written): the whole samples are read.
        RandomAccessFile(file, "rw").use { it.setLength(it.length() - 4 - 8 - 5 - 1) }
        H264Reader(file).use { assertEquals(listOf("0/1/[1, 2, 3]"), samples(it)) }
    }

    private fun samples(reader: H264Reader): List<String> {
        val samples = ArrayList<String>()
        while (true) {
            val chunk = reader.readNextSample() ?: break
            val bytes = ByteArray(chunk.payload.remaining()).also { chunk.payload.get(it) }
            samples.add("${chunk.timestamp}/${chunk.flags}/${bytes.toList()}")
        }
        assertNull(reader.readNextSample())
        return samples
    }
}
