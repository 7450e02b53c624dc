/*
 * Receives each parsed wizard page; the per-wizard parse context implements it to gather pages.
 */
package de.galrivio.sopas.framework.sudd.vid.multidevicewizard.xml;

import de.galrivio.sopas.framework.sudd.vid.multidevicewizard.MDWizardPageInfo;

public interface IMDWizardPageParseContext {

	public void addWizardPageInfo(MDWizardPageInfo wizardPageInfo);
}
