package de.galrivio.sopas.framework.core.device.model;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.communication.CommunicationLoadClassification;
import de.galrivio.sopas.typesystem.definition.IVariableType;

/**
 * A variable is also an ICoreEvent, so names, replay, logging and refresh state come with it. The
 * hash passed to setValue is only stored for comparing with other variables and has no effect on
 * what is sent. At most one update verifier is held, and it may run concurrently.
 */
public interface ICoreVariable extends IDAVariable, IHashValueSupport, ICoreEvent {

	/**
	 * Sets the uploaded value to this variable. The variable will be marked as uploaded so
	 * it can be presented as set file in the folder. this method is used eg by the importer.
	 * @param uploadedValue the uploaded value node
	 */
	public abstract void setUploadedValue(IDANode uploadedValue);

	/**
	 * returns the set download value of this variable. This method is used eg by the exporter. The
	 * data can not be read from the device, so the uploaded values are not returned.
	 * @return the downloaded node value
	 */
	public abstract IDANode getDownloadValue();

	/**
	 * Getter
	 * @return the loadClass
	 */
	public abstract CommunicationLoadClassification getLoadClass();

	/**
	 * @return true if this variable is relevant for synchronization
	 */
	public abstract boolean isSyncRelevant();

	/**
	 * Fetch the Object with which the managingTree common high level locks.
	 * @return Object, the mutex used to synchronize access.
	 */
	public abstract Object getAllVarsMutex();

	/**
	 * @return the identifier as needed for napi calls
	 */
	public abstract ItemIdentifier getVariableIdentifier();

	public abstract boolean isFile();

	/**
	 * Sets the sync flag directly. checkAndUpdateSyncState is the place that checks and corrects
	 * the sync states before export.
	 */
	public abstract void setSynchron(boolean synch);

	public abstract UserLevel getCoreUserLevel();

	/**
	  * Does some housekeeping tasks to check and remember all needed states concerning the
  	 * synchronization state of this variable.
	  * This is created to make the exporter independant from synchronized states of variables or not.
	  * You only have to call this method before exporting. then you don't need to notice the states.
	  * @return true if the syncstates has been corrected by this method, false otherwise.
	  */
	public abstract boolean checkAndUpdateSyncState();

	/**
	 * Registers an update verifier. If one is present, it will be called in the setValue process
	 * and gets the chance to change the node to send. The verifier MUST be prepared to run concurrently.
	 * There can be only one verifier or none.
	 * @param valueUpdateVerifier the verifier to be added
	 */
	public abstract void setValueUpdateVerifier(IValueUpdateVerifier valueUpdateVerifier);

	/**
	 * Sets the new value to the device. Additionally, a hash value can be sent to compare the changed
	 * values with. It will be stored, so it can be used elsewhere. but this has no influence on the
	 * communication with the device. The hashvalue can be compared with the hash of a another variable
	 * and it can be seen if the other variable contains the same value, too.
	 * @param value the value to be sent to the device
	 * @param hashValue an optional hash value used to compare this variable with other variables.
	 */
	public abstract void setValue(IDANode value, long hashValue);

	/**
	 * @return the type of this variable
	 * @see de.galrivio.sopas.typesystem.definition.IVariableType
	 */
	public abstract IVariableType getVariableType();

}
