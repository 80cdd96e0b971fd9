package app.autofill;

import app.occlusion.WebViewRectSnapshot;

public interface ItemRegistry {
    /**
     * Both setItem and get address a WebViewRectSnapshot by an int slot.
     */
    void setItem(int slot, WebViewRectSnapshot group);

    WebViewRectSnapshot get(int slot);
}
