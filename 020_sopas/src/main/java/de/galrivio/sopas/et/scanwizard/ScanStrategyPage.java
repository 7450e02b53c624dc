/*
 * A scan-wizard page for choosing a scan strategy with two radio buttons bound to the model's
 * strategy enum. The page is valid once either button is selected, and a description label shows
 * the hint text for the selected option.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;

/**
 * A page of the scan wizard. It is used to determine which scanning strategy
 * shall be used.
 */
public final class ScanStrategyPage extends ScanWizardPage {

	@FXML
	private RadioButton scanViaType;
	@FXML
	private RadioButton scanViaInterface;
	@FXML
	private Label description;
	

	ScanStrategyPage(final ScanWizardModel model) {
		super(model);
	}

	@Override
	void bind() {
		FXUtil.bindEnumProperty(getModel().getScanStrategy(), scanViaType, scanViaInterface);

		// With neither button selected, the page stays invalid.
		validProperty().bind(scanViaType.selectedProperty().or(scanViaInterface.selectedProperty()));

		final String l_descViaType = getResources().getString(
				"deviceTypeOption.hint");
		final String l_descViaInterface = getResources().getString(
				"communicationComponentOption.hint");

		// Both hints are read once; the binding only picks between them, with an empty text when
		// neither option is selected.
		description.textProperty().bind(Bindings.createStringBinding(new Callable<String>() {
			@Override
			public String call() throws Exception {
				if (scanViaType.isSelected()) {
					return l_descViaType;
				}
				if (scanViaInterface.isSelected()) {
					return l_descViaInterface;
				}
				return "";
			}
		}, scanViaType.selectedProperty(), scanViaInterface.selectedProperty()));
	}
}
