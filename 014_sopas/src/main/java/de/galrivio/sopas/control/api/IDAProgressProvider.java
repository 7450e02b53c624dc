package de.galrivio.sopas.control.api;

/**
 * A progress monitor capable of showing messages and progress simultaneously.
 */
public interface IDAProgressProvider {

	/**
	 * Switch on/off showing of a message.
	 * @param show show iff true
	 */
	public void setShowMessage(boolean show);
	
	/**
	 * Switch on/off showing of a progress some how.
	 * @param show show iff true
	 */
	public void setShowProgress(boolean show);
	
	/**
	 * Set a message to be shown.
	 * @param message for user
	 */
	public void setMessage(String message);

	/**
	 * Set a value for the progression of the work.
	 * @param progress value from 0 to 100 or negative for indeterminate
	 */
	public void setProgress(int progress);
	
	/**
	 * Stop progress reporting. (do i.e. remove popup dialog)
	 */
	public void stop();
}
