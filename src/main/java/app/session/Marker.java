/*
 * Empty final class with no fields or methods of its own.
 */
package app.session;

public final class Marker {
}
