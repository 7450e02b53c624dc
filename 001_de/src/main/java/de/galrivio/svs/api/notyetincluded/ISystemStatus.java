package de.galrivio.svs.api.notyetincluded;

import java.util.ArrayList;

/**Interface for handling incoming status messages.
 * */
public interface ISystemStatus {
	/** get all status messages ever send since start up
	 * @return ArrayList<String> all status messages
	 */
	public ArrayList<String> getAllStatusMessages ();
	/**get the last status message
	 * @param level Status message level of IStatusMessageLevel
	 * @return String latest status message
	* */
	public String getLastStatusMessage (String level);
}
