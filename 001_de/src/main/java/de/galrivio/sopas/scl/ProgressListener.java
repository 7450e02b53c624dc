package de.galrivio.sopas.scl;

/**
 * Subclasses must implement progress(int); progress(int, int) does nothing unless overridden.
 */
public abstract class ProgressListener
{
	/**
	 * Will be called during the upload of the SDD file.
	 *
	 * @param percentage
	 *
	 */
	public abstract void progress(int percentage);

	/**
	 * Will be called during the upload of the SDD file.
	 *
	 * @param progress  progress value between [0..total]
	 * @param total     total value (100%)
	 *
	 */
	public void progress(int progress, int total) {
	}
}
