/*
 * Abstract base whose only constructor passes null to its FullBox2 superclass.
 */
package app.session;

public abstract class RecoveryBase extends FullBox2 {

	protected RecoveryBase() {
		super(null);
	}
}
