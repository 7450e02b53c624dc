/*
 * Receives the finished multi-device wizard set once its parsing completes.
 */
package de.galrivio.sopas.framework.sudd.vid.multidevicewizard;

public interface IMDWParseContext {

	public abstract void setMDWInfo(MultiDeviceWizardsInfo mdwInfo);

}
