/*
 * Answers a yes-or-no validity question and may be interrupted while doing so. The nested classes
 * always answer false and always true.
 */
package de.galrivio.sopas.one.toolkit.fx.progress;

public interface IValidationHandler {

	public static class RejectValidationHandler implements IValidationHandler {
		@Override
		public boolean isValid() throws InterruptedException {
			return false;
		}
	}

	public final static class AcceptValidationHander implements IValidationHandler {
		@Override
		public boolean isValid() throws InterruptedException {
			return true;
		}
	}

	boolean isValid() throws InterruptedException;

}
