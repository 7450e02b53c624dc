/*
 * Gives each firmware update wizard page one update model, fixed at construction, which subclasses
 * read through a final accessor.
 */
package de.galrivio.sopas.div06.firmwareupdate.ui;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.div06.firmwareupdate.model.IFwUpdateModel;

abstract class AbstractFirmwareUpdatePage extends AbstractPropertyPage {

	private final IFwUpdateModel m_model;
	
	AbstractFirmwareUpdatePage(IFwUpdateModel model) {
		m_model=model;
	}

	final IFwUpdateModel getModel() {
		return m_model;
	}
}
