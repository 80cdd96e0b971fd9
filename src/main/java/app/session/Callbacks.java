/*
 * Holds one global Function1 handler, which stays null until a caller assigns it.
 */
package app.session;

import kotlin.jvm.functions.Function1;

public abstract class Callbacks {

    public static Function1 handler;
}
