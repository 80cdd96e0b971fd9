/*
 * Declares how per-screen occlusion rules are stored and resolved; lookups return the parts of an
 * OcclusionDecision for a ScreenId.
 */
package screenshot.occlusion;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Per-screen occlusion rule storage and resolution.
 */
public interface ScreenOcclusionPolicy {

	/**
	 * Static bodies for interface methods that take the policy as _this; each answers through that
	 * policy's own getDecision or viewOcclusionFor, so it follows whatever rules the
	 * implementation holds.
	 */
	public static abstract class Helpers {
		public static FullOcclusion fullScreenOf(
				ScreenOcclusionPolicy _this,
				ScreenId screen
		) {
			Intrinsics.checkNotNullParameter(screen, "screen");
			return _this.getDecision(screen).getFullScreen();
		}

		public static ViewOcclusion viewLevelOf(
				ScreenOcclusionPolicy _this,
				ScreenId screen
		) {
			Intrinsics.checkNotNullParameter(screen, "screen");
			return _this.getDecision(screen).getViewLevel();
		}

		/** True if [screen] has a view-level rule. */
		public static boolean isOccluded(
				ScreenOcclusionPolicy _this,
				ScreenId screen
		) {
			Intrinsics.checkNotNullParameter(screen, "screen");
			// Only the view-level part counts; a screen with only full-screen occlusion is not
			// reported as occluded.
			return _this.viewOcclusionFor(screen) != null;
		}
	}

	/** Full-screen and view-level occlusion for [screen]. */
	public OcclusionDecision getDecision(ScreenId screen);

	public FullOcclusion fullOcclusionFor(ScreenId screen);

	public ViewOcclusion viewOcclusionFor(ScreenId screen);

	public void setRules(List rules);

	public void addRules(List rules);

	public void addRule(ScreenRule rule);

	public void clear();

	public boolean isOccluded(ScreenId screen);

	public void removeRule(OcclusionType type, ScreenId screen);
}
