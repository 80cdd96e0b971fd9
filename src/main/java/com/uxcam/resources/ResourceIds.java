/*
 * Exposes three mutable static ints set from generated resource ids, and any code may reassign
 * them.
 */
package com.uxcam.resources;

public abstract class ResourceIds {
    public static int resourceIdFirst  = R.id.sesame_first_library_id;
    public static int resourceIdSecond = R.id.sesame_second_library_id;
    public static int resourceIdThird = R.id.sesame_third_library_id;
}
