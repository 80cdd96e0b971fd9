package app.screenaction.source;

/** Type under which ScreenActionModule hands out its screen-action source; callers use no members. */
public interface ScreenActionSource {
}
