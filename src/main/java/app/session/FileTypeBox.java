/*
 * Writes the payload of an MP4 'ftyp' box: the major brand as ASCII, a fixed minor version of 512,
 * and then each compatible brand as ASCII in iteration order. The constructor hands the "ftyp"
 * name to the superclass through a NamedTimer.
 */
package app.session;

import org.jcodec.common.JCodecUtil;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;

public final class FileTypeBox extends Box {
    public final String majorBrand;
    public final int minorVersion;
    public final Collection compatibleBrands;

    public FileTypeBox(String majorBrand, List compatibleBrands) {
        super(new NamedTimer("ftyp"));
        this.majorBrand = majorBrand;
        this.minorVersion = 512;
        this.compatibleBrands = compatibleBrands;
    }

    @Override
    public void writePayload(ByteBuffer byteBuffer) {
        byteBuffer.put(JCodecUtil.asciiString(this.majorBrand));
        byteBuffer.putInt(this.minorVersion);
        for (String s : (Collection<String>) this.compatibleBrands) {
            byteBuffer.put(JCodecUtil.asciiString(s));
        }
    }
}
