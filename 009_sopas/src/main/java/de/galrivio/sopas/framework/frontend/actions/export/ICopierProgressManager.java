/*
 * Progress and cancellation callbacks used by a copier. The nested null implementation ignores
 * every call and never reports cancellation.
 */
package de.galrivio.sopas.framework.frontend.actions.export;

public interface ICopierProgressManager {

    boolean isCancelActivated();

    void cancel();

    void progressNext(String element);

    public static class NullCopierProgressManager implements ICopierProgressManager {

	public boolean isCancelActivated() {
	    return false;
	}

	public void cancel() {}

	public void progressNext(String element) {}
    }
}
