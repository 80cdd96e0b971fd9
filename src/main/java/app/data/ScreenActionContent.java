package app.data;

/** The content of a cross-platform view (Flutter, React Native) as its plug-in reports it. */
public final class ScreenActionContent {
    private final int viewId;
    private final int viewType;
    private final String value;

    public ScreenActionContent(int viewId, int viewType, String value) {
        this.viewId = viewId;
        this.viewType = viewType;
        this.value = value;
    }

    public int getViewId() {
        return viewId;
    }

    public int getViewType() {
        return viewType;
    }

    public String getValue() {
        return value;
    }
}
