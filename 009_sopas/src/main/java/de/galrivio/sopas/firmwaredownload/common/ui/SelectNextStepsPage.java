/*
 * Offers two checkboxes, update device model and restore parameters, that mirror flags on the
 * shared InternalModel. Loading with reason 1 copies the model's flags into the boxes; storing
 * with reason 2 or 3 copies them back before the base store runs. Each click calls
 * rearrangeButtons, which removes every page after this one, writes checked flags to the model and
 * refreshes the sheet's buttons.
 */
package de.galrivio.sopas.firmwaredownload.common.ui;

import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

final class SelectNextStepsPage extends AbstractFwDownloadPage {
	private static final long serialVersionUID = 1589925685217491706L;

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SelectNextStepsPage.class);

	/**
	 * One listener serves both checkboxes and reacts to any click on either.
	 */
	final class CheckboxListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			rearrangeButtons();
		}
	}

	/**
	 * Created with the page, so it exists before createControls registers it.
	 */
	private final CheckboxListener m_checkboxListener = new CheckboxListener();
	private JCheckBox m_chkUpdateDeviceModel = null;
	private JCheckBox m_chkRestoreParameters = null;

	public SelectNextStepsPage(final InternalModel model) {
		super(model);
	}

	@Override
	protected void createControls() {
		m_chkUpdateDeviceModel = new JCheckBox(RES.getString("SelectNextSteps.UpdateDeviceModel"));
		m_chkUpdateDeviceModel.addActionListener(m_checkboxListener);
		m_chkRestoreParameters = new JCheckBox(RES.getString("SelectNextSteps.RestoreParameters"));
		m_chkRestoreParameters.addActionListener(m_checkboxListener);
	}

	@Override
	protected void createLayout() {
		setTitle(RES.getString("SelectNextSteps.Title"));
		setSubTitle(RES.getString("SelectNextSteps.SubTitle"));

		setLayout(new GridBagLayout());

		GridBagConstraints l_constraints = new GridBagConstraints();
		l_constraints.anchor = GridBagConstraints.LINE_START;
		l_constraints.insets = new Insets(10, 10, 10, 10);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 0;
		l_constraints.gridy = 0;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(m_chkUpdateDeviceModel, l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 0;
		l_constraints.gridy = 1;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(m_chkRestoreParameters, l_constraints);
	}

	@Override
	protected void load() {
	}

	@Override
	public void load(final int reason) {
		super.load(reason);
		if (reason == 1) {
			// The model is the one Sheet creates and passes in, so Sheet's flag getters see these
			// values.
			m_chkUpdateDeviceModel.setSelected(getModel().isUpdateDeviceModelEnabled());
			m_chkRestoreParameters.setSelected(getModel().isRestoreParametersEnabled());
			// Also run on load so trailing pages and button states match the loaded choices.
			rearrangeButtons();
		}
	}

	@Override
	protected void store() {
		/* nothing to do */
	}

	@Override
	public void store(final int reason) {
		// Only reasons 2 and 3 write back; any other reason leaves the model unchanged.
		if (reason == 2 || reason == 3) {
			getModel().setUpdateDeviceModelEnabled(m_chkUpdateDeviceModel.isSelected());
			getModel().setRestoreParametersEnabled(m_chkRestoreParameters.isSelected());
		}
		// The base store runs after the model has been updated.
		super.store(reason);
	}

	private void rearrangeButtons() {
		/* remove all pages after this page */
		while (!getSheet().isLastPageActive()) {
			getSheet().removePage(getSheet().getPageCount() - 1);
		}

		// Writes a flag only when its box is checked; store writes both values either way.
		if (m_chkUpdateDeviceModel.isSelected()) {
			getModel().setUpdateDeviceModelEnabled(m_chkUpdateDeviceModel.isSelected());
		}

		if (m_chkRestoreParameters.isSelected()) {
			getModel().setRestoreParametersEnabled(m_chkRestoreParameters.isSelected());
		}

		// Called after the removals so the button states reflect the new page count.
		getSheet().updateButtons();

	}

}
