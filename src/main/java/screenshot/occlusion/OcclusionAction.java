/*
 * Lists the two actions an occlusion carries; lookup holds them in declaration order.
 */
package screenshot.occlusion;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum OcclusionAction
{
	BLOCKING,
	TRANSFORM;

    private static final EnumEntries lookup = EnumEntriesKt.enumEntries(values());
}
