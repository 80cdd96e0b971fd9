package ocr;

import android.graphics.Rect;

/** A piece of text the AI text engine found in a bitmap, with its bounds in bitmap pixels. */
public final class TextElement {
    private final Rect rect;

    public TextElement(Rect rect) {
        this.rect = rect;
    }

    public Rect rect() {
        return rect;
    }
}
