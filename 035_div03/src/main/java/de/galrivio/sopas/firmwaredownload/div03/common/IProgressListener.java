package de.galrivio.sopas.firmwaredownload.div03.common;

/** 
* Listener for progress events for an FTP file transfer job.
*/
public interface IProgressListener
{
	/** 
	 * Shows a message in the progress window.
	 *  
	 * @param message Message to be shown.
	 * @param scrollDown <tt>True</tt> = the message is shown by scrolling
	 *          the progress window down, <tt>False</tt> = the message is
	 *          added to the last line of the progress window.
	 */
	void displayMessage(String message, boolean scrollDown);
	
	/**
	 * This message will be shown in a message box to inform
	 * the user about critical states.
	 * 
	 * @param message Message to be shown.
	 */
	void showUserMessage(String message);
}
