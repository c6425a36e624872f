/*
 * Declares one callback, onAdvOver, taking no arguments and returning nothing.
 */
package unnamed;

public interface GameListener {
	public void onAdvOver();
}
