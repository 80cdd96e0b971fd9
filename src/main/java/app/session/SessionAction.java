/*
 * Empty abstract base shared by session actions such as StoppingSession2.
 */
package app.session;

public abstract class SessionAction {

}
