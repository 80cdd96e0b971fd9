package app.repository;

import java.util.ArrayList;
import java.util.List;

import app.data.ScreenActionContent;

/** The reported screen-action contents not yet matched to a gesture. */
public final class GestureContentRepository {
    private List<ScreenActionContent> gestures = new ArrayList<>();

    public synchronized List<ScreenActionContent> getGestures() {
        return new ArrayList<>(gestures);
    }

    public synchronized void replaceGestures(List<ScreenActionContent> contents) {
        gestures = new ArrayList<>(contents);
    }

    public synchronized void addScreenAction(ScreenActionContent content) {
        gestures.add(content);
    }
}
