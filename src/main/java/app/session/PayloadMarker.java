/*
 * Empty marker interface; implementing it declares no methods.
 */
package app.session;

public interface PayloadMarker {

}
