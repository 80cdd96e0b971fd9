/*
 * Builds, once at class load, a two-level lookup from a source ColorSpace to a target ColorSpace
 * to the Transform that converts between them. A caller gets a converter with two map reads.
 * Either read yields null for a source or a pair that is not registered here, such as YUV444 to
 * YUV422. Every source lists itself with a PlaneCopier, so a same-format request also resolves.
 */
package app.session;

import org.jcodec.scale.Transform;

import java.util.HashMap;

import org.jcodec.common.model.ColorSpace;

public abstract class FormatConverterRegistry {
   // source format -> (target format -> converter)
   public static final HashMap<ColorSpace, HashMap<ColorSpace, Transform>> converters = new HashMap<ColorSpace, HashMap<ColorSpace, Transform>>();

   static {
      // Where a converter takes an int, 2 is passed when the 10-bit format is involved and 0
      // otherwise. In YuvToRgbConverter2 that value is the number of low bits dropped from each
      // sample, so a 10-bit 940 becomes 235.
      HashMap<ColorSpace, Transform> targets = new HashMap<ColorSpace, Transform>();

      targets.put(ColorSpace.RGB, new PlaneCopier());

      targets.put(ColorSpace.YUV420, new Yuv420ShiftDownsampler());

      targets.put(ColorSpace.YUV420J, new Yuv420Downsampler());
      targets.put(ColorSpace.YUV422, new ShiftFilter(0));
      targets.put(ColorSpace.YUV422_10, new ShiftFilter(2));

      converters.put(ColorSpace.RGB, targets);



      // Assigning a new map, rather than clearing the old one, leaves the RGB map that was just
      // stored intact.
      targets = new HashMap<ColorSpace, Transform>();

      targets.put(ColorSpace.YUV420, new PlaneCopier());
      targets.put(ColorSpace.RGB, new ChromaDownsampler2());

      targets.put(ColorSpace.YUV422, new YuvScaler(0));
      targets.put(ColorSpace.YUV422_10, new YuvScaler(2));

      converters.put(ColorSpace.YUV420, targets);



      targets = new HashMap<ColorSpace, Transform>();

      targets.put(ColorSpace.YUV422, new PlaneCopier());

      targets.put(ColorSpace.RGB, new YuvToRgbConverter(0));
      targets.put(ColorSpace.YUV420, new YuvShiftFilter(0));
      targets.put(ColorSpace.YUV420J, new PixelRescaler(0));

      converters.put(ColorSpace.YUV422, targets);



      targets = new HashMap<ColorSpace, Transform>();

      targets.put(ColorSpace.YUV422_10, new PlaneCopier());

      targets.put(ColorSpace.RGB, new YuvToRgbConverter(2));
      targets.put(ColorSpace.YUV420, new YuvShiftFilter(2));
      targets.put(ColorSpace.YUV420J, new PixelRescaler(2));

      converters.put(ColorSpace.YUV422_10, targets);


      targets = new HashMap<ColorSpace, Transform>();
      targets.put(ColorSpace.YUV444, new PlaneCopier());


      targets.put(ColorSpace.RGB, new YuvToRgbConverter2(0));
      targets.put(ColorSpace.YUV420, new PixelShifter(0));

      converters.put(ColorSpace.YUV444, targets);

      targets = new HashMap<ColorSpace, Transform>();
      targets.put(ColorSpace.YUV444_10, new PlaneCopier());

      targets.put(ColorSpace.RGB, new YuvToRgbConverter2(2));
      targets.put(ColorSpace.YUV420, new PixelShifter(2));

      converters.put(ColorSpace.YUV444_10, targets);

      targets = new HashMap<ColorSpace, Transform>();
      targets.put(ColorSpace.YUV420J, new PlaneCopier());

      targets.put(ColorSpace.RGB, new YuvToRgbConverter3());
      targets.put(ColorSpace.YUV420, new RangeScaler());

      converters.put(ColorSpace.YUV420J, targets);

      targets = new HashMap<ColorSpace, Transform>();
      targets.put(ColorSpace.YUV422J, new PlaneCopier());
      targets.put(ColorSpace.RGB, new FrameCopier());

      targets.put(ColorSpace.YUV420, new ChromaResampler());
      // The YUV422J source reuses YuvShiftFilter(0) for its YUV420J target, the same converter
      // YUV422 uses for YUV420.
      targets.put(ColorSpace.YUV420J, new YuvShiftFilter(0));

      converters.put(ColorSpace.YUV422J, targets);

      targets = new HashMap<ColorSpace, Transform>();
      targets.put(ColorSpace.YUV444J, new PlaneCopier());
      targets.put(ColorSpace.RGB, new ColorPlaneConverter());

      targets.put(ColorSpace.YUV420, new ChromaDownsampler());
      targets.put(ColorSpace.YUV420J, new PixelShifter(0));

      converters.put(ColorSpace.YUV444J, targets);

   }
}
