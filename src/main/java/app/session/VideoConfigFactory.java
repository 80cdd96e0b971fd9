package app.session;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import app.device.DeviceInfo;
import app.device.WindowMetrics;
import app.util.ActivityHelper;

public final class VideoConfigFactory {
    public final Context context;
    public final CodecSelector codecSelector;

    public VideoConfigFactory(Context context, CodecSelector codecSelector) {
        this.context = context;
        this.codecSelector = codecSelector;
    }

    /**
     * Builds an encoder configuration from the device type, the window size and the preset chosen
     * by quality.
     */
    public final VideoSessionConfig create(int quality) {
        Rect windowOffset = new Rect();
        int presetLevel = 3;
        // Quality levels outside 1..5 fall back to the middle level
        if (quality < 1 || quality > 5) {
            quality = 3;
        }
        DeviceType deviceType;
        if (DeviceInfo.isTablet(this.context)) {
            deviceType = DeviceType.TABLET;
        } else {
            deviceType = DeviceType.MOBILE;
        }
        CodecType backend = this.codecSelector.selectCodec();
        kotlin.jvm.internal.Intrinsics.checkNotNull(backend);
        if (quality >= 1 && quality <= 5) {
            presetLevel = quality;
        }
        int ordinal = deviceType.ordinal();
        QualitySettings[] presets;
        // The first DeviceType uses the PRIMARY presets and the second uses SECONDARY. Any other
        // ordinal throws.
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            presets = PresetTable.fallbackPresets;
        } else {
            presets = PresetTable.defaultPresets;
        }
        // Quality 1 maps to index 0 and quality 5 to index 4, so each preset array needs five
        // entries.
        QualitySettings preset = presets[presetLevel - 1];
        WindowMetrics.Bounds bounds = WindowMetrics.compute(this.context, windowOffset, preset.scaleFactor);
        int width = bounds.width;
        int height = bounds.height;
        Point point = DeviceInfo.getScreenSize(this.context);
        int x = point.x;
        int y = point.y;
        int minSize = kotlin.ranges.RangesKt.coerceAtLeast((int) ((x > y ? y : x) * preset.scaleFactor), 128);
        if (width <= 0 || height <= 0) {
            // No usable window bounds: derive a 9:16 size from the shorter screen side
            width = ActivityHelper.makeEven(kotlin.ranges.RangesKt.coerceAtLeast(minSize, 1));
            height = ActivityHelper.makeEven(kotlin.ranges.RangesKt.coerceAtLeast((int) (width * 16.0F / 9.0F), 1));
        }
        // Width and height given to the encoder always go through makeEven.
        int evenWidth = ActivityHelper.makeEven(width);
        int evenHeight = ActivityHelper.makeEven(height);
        // For example, 720 × 1280 × 10 fps × 0.1 bits per pixel = 921,600 before coerceAtLeast is
        // applied. Width times height is an int product.
        int bitrate = kotlin.ranges.RangesKt.coerceAtLeast((int) (evenWidth * evenHeight * preset.fps * preset.bitsPerPixelPerFrame), 50000);
        double frameRate = preset.fps;
        int keyFrameInterval = preset.iFrameIntervalSec;
        return new VideoSessionConfig(quality, frameRate, minSize, evenWidth, evenHeight, bitrate, keyFrameInterval,
                "video/avc", backend, deviceType);
    }
}
