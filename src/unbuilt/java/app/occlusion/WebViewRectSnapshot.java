/*
 * Record identified by an integer webViewId that holds a rect list, an optional URL, scroll
 * offsets, a millisecond timestamp, a fallback flag and a list of samples. Instances are built
 * directly or through copy, whose mask variant keeps selected fields. equals, hashCode and
 * toString each cover all eight fields.
 */
package app.occlusion;

import java.util.List;

public final class WebViewRectSnapshot {
    private final int webViewId;
    private final List rects;
    /**
     * The only reference field the constructor does not null-check; hashCode counts a null URL as
     * 0.
     */
    private final String url;
    private final int scrollX;
    private final int scrollY;
    private final long capturedAtMs;
    private final boolean isFallback;
    private final List samples;

    public WebViewRectSnapshot(int webViewId, List rects, String url, int scrollX, int scrollY, long capturedAtMs, boolean isFallback, List samples) {
        c9.l_2.e(rects, "rects");
        c9.l_2.e(samples, "samples");
        this.webViewId = webViewId;
        this.rects = rects;
        this.url = url;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        this.capturedAtMs = capturedAtMs;
        this.isFallback = isFallback;
        this.samples = samples;
    }

    /**
     * Each set mask bit keeps this snapshot's value instead of the argument, from bit 1 for
     * webViewId through bit 128 for samples, in declaration order. Mask 254 keeps everything but
     * webViewId, giving a copy with only the id replaced.
     */
    public static WebViewRectSnapshot copy$default(WebViewRectSnapshot webViewRectSnapshot, int webViewId, List rects, String url, int scrollX, int scrollY, long capturedAtMs, boolean isFallback, List samples, int mask, Object obj) {
        return webViewRectSnapshot.copy((mask & 1) != 0 ? webViewRectSnapshot.webViewId : webViewId, (mask & 2) != 0 ? webViewRectSnapshot.rects : rects, (mask & 4) != 0 ? webViewRectSnapshot.url : url, (mask & 8) != 0 ? webViewRectSnapshot.scrollX : scrollX, (mask & 16) != 0 ? webViewRectSnapshot.scrollY : scrollY, (mask & 32) != 0 ? webViewRectSnapshot.capturedAtMs : capturedAtMs, (mask & 64) != 0 ? webViewRectSnapshot.isFallback : isFallback, (mask & 128) != 0 ? webViewRectSnapshot.samples : samples);
    }

    public final WebViewRectSnapshot copy(int webViewId, List rects, String url, int scrollX, int scrollY, long capturedAtMs, boolean isFallback, List samples) {
        c9.l_2.e(rects, "rects");
        c9.l_2.e(samples, "samples");
        return new WebViewRectSnapshot(webViewId, rects, url, scrollX, scrollY, capturedAtMs, isFallback, samples);
    }

    public final List getRects() {
        return this.rects;
    }

    public final int getWebViewId() {
        return this.webViewId;
    }

    public final boolean isFallback() {
        return this.isFallback;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebViewRectSnapshot)) {
            return false;
        }
        WebViewRectSnapshot webViewRectSnapshot = (WebViewRectSnapshot) obj;
        return this.webViewId == webViewRectSnapshot.webViewId && c9.l_2.a(this.rects, webViewRectSnapshot.rects) && c9.l_2.a(this.url, webViewRectSnapshot.url) && this.scrollX == webViewRectSnapshot.scrollX && this.scrollY == webViewRectSnapshot.scrollY && this.capturedAtMs == webViewRectSnapshot.capturedAtMs && this.isFallback == webViewRectSnapshot.isFallback && c9.l_2.a(this.samples, webViewRectSnapshot.samples);
    }

    @Override
    public final int hashCode() {
        // Starts with webViewId*31 plus the rect hash, times 31, and adds the URL hash or 0;
        // scrollX and scrollY are then folded through HashCombiner. capturedAtMs, isFallback and
        // samples follow, each added after the running value is multiplied by 31.
        int hashCode = (this.rects.hashCode() + (Integer.hashCode(this.webViewId) * 31)) * 31;
        String str = this.url;
        return this.samples.hashCode() + ((Boolean.hashCode(this.isFallback) + ((Long.hashCode(this.capturedAtMs) + HashCombiner.combine(this.scrollY, HashCombiner.combine(this.scrollX, (hashCode + (str == null ? 0 : str.hashCode())) * 31, 31), 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "WebViewRectSnapshot(webViewId=" + this.webViewId + ", rects=" + this.rects + ", url=" + this.url + ", scrollX=" + this.scrollX + ", scrollY=" + this.scrollY + ", capturedAtMs=" + this.capturedAtMs + ", isFallback=" + this.isFallback + ", samples=" + this.samples + ")";
    }
}
