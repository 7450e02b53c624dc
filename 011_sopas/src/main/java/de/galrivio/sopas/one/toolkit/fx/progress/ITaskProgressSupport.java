/*
 * Lets running code report messages and progress, check whether it was cancelled and read its
 * title.
 */
package de.galrivio.sopas.one.toolkit.fx.progress;

public interface ITaskProgressSupport {

	boolean isCancelled();

	void updateMessage(String message);

	void updateProgress(double progress, double maxProgress);

	void updateProgress(long progress, long maxProgress);

	String getTitle();

	/**
	 * Never reports cancelled, discards every update and returns a null title.
	 */
	public static class NullTaskProgressSupport implements ITaskProgressSupport {

		@Override
		public boolean isCancelled() {
			return false;
		}

		@Override
		public void updateMessage(String message) {

		}

		@Override
		public void updateProgress(double progress, double maxProgress) {

		}

		@Override
		public void updateProgress(long progress, long maxProgress) {

		}

		@Override
		public String getTitle() {
			return null;
		}
	}
}
