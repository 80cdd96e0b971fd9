package app.session;

import android.graphics.Bitmap;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.FileChannelWrapper;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;
import org.jcodec.containers.mp4.Brand;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.TrackType;
import org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Writes bitmaps straight into an MP4 file (the JCodec backend without crash-safe mode): each frame
 * is converted to YUV 4:2:0 with the project's converter, encoded as an H.264 key frame by JCodec,
 * and added to JCodec's MP4 muxer. Times are in the track's timescale; a frame lasts until the next
 * one starts, the last one {@code frameDuration}.
 */
public final class SequenceEncoder {
    public final FileChannelWrapper channel;
    public final MP4Muxer muxer;
    public final FramesMP4MuxerTrack track;
    public final int timescale;
    public final int frameDuration;
    public final H264Encoder encoder = new H264Encoder();
    public final ArrayList<ByteBuffer> spsList = new ArrayList<>();
    public final ArrayList<ByteBuffer> ppsList = new ArrayList<>();
    public ByteBuffer encodeBuffer;
    public Picture yuv;
    public ByteBuffer pendingFrame;
    public long pendingPts = -1;
    public int frameNo;

    public SequenceEncoder(File outputFile, int timescale, int frameDuration) throws IOException {
        File parent = outputFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        this.timescale = Math.max(1, timescale);
        this.frameDuration = Math.max(1, frameDuration);
        this.channel = NIOUtils.writableFileChannel(outputFile);
        this.muxer = new MP4Muxer(channel, Brand.MP4);
        this.track = muxer.addTrack(TrackType.VIDEO, this.timescale);
    }

    public void encode(Bitmap bitmap, long timestamp) throws IOException {
        Picture rgb = PictureConverter.toPicture(bitmap);
        if (yuv == null) {
            yuv = Picture.create(rgb.getWidth(), rgb.getHeight(), ColorSpace.YUV420J, new Rect(0, 0, rgb.getWidth(), rgb.getHeight()));
            encodeBuffer = ByteBuffer.allocate(Math.max(1 << 16, rgb.getWidth() * rgb.getHeight() * 3));
        }
        FormatConverterRegistry.converters.get(ColorSpace.RGB).get(ColorSpace.YUV420J).transform(rgb, yuv);
        encodeBuffer.clear();
        ByteBuffer frame = encoder.encodeFrame(yuv, encodeBuffer);
        spsList.clear();
        ppsList.clear();
        H264Utils.wipePS(frame, spsList, ppsList);
        H264Utils.encodeMOVPacket(frame);
        // A frame is written once the next one tells how long it lasts.
        long pts = pendingPts < 0 ? Math.max(0, timestamp) : Math.max(timestamp, pendingPts + 1);
        if (pendingFrame != null) {
            addFrame(pendingFrame, pendingPts, pts - pendingPts);
        }
        pendingFrame = ByteBuffer.allocate(frame.remaining());
        pendingFrame.put(frame.duplicate());
        pendingFrame.flip();
        pendingPts = pts;
    }

    private void addFrame(ByteBuffer data, long pts, long duration) throws IOException {
        track.addFrame(new MP4Packet(data, pts, timescale, duration, frameNo, true, null, pts, 0));
        frameNo++;
    }

    public void close() throws IOException {
        try {
            if (pendingFrame != null) {
                addFrame(pendingFrame, pendingPts, frameDuration);
                pendingFrame = null;
                track.addSampleEntry(H264Utils.createMOVSampleEntry(spsList, ppsList, 4));
                muxer.writeHeader();
            }
        } finally {
            NIOUtils.closeQuietly(channel);
        }
    }
}
