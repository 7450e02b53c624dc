package de.galrivio.sopas.device.api;

/**
 * The listener configured at a {@link IDAVariable}.
 *
 */
public abstract class DAVariableListener extends DACidItemListener {
	/**
	 * A variable (scope) value changed.
	 * @param source The origination variable.
	 */
	public void valueChanged(IDAVariable source, IDANode value) {}
	
	/**
	 * A variable consistence changed.
	 * @param source The origination variable.
	 */
	public void consistentChanged(IDAVariable source, boolean isConsistent) {}
	
	/**
	 * A variable synchron state changed.
	 * @param source The origination variable.
	 */
	public void synchronChanged(IDAVariable source, boolean isSynchron) {}

	/**
	 * A variables modified state changed.
	 * 
	 * @param source The origination variable.
	 */
	public void modifiedChanged(IDAVariable source, boolean isModified) {}
	
	/**
	 * A variables replay active state changed.
	 * 
	 * @param source The origination variable.
	 */
	public void replayActiveChanged(IDAVariable source, boolean isReplayActive) {}

	/**
	 * Called when the variable's writable state changed.
	 * 
	 * @param source The origination variable.
	 */
	public void writableChanged(IDAVariable source, boolean isWritable) {}


}
