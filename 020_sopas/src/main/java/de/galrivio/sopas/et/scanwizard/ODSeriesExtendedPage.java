/*
 * Wizard page for choosing the baud rates to try with the OD series component; the page is skipped
 * whenever that component is not selected in the model. The list and a select-all box both act on
 * the model's baud rate list, and the page counts as valid once any rate in that list is selected.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ODSeriesComponent;
import de.galrivio.sopas.one.toolkit.fx.FXEnumUtil;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Baudrate;

import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;

public final class ODSeriesExtendedPage extends ScanWizardPage
{
	private static final ResourceBundle RES = ResourceDriver.getResourceDriver(ODSeriesExtendedPage.class).getTextResourceBundle();

	@FXML
	private ListView<FXEnumUtil.SelectableEnum<Baudrate>> listBaudrates;
	@FXML
	private CheckBox selectAllBaudrates;
	
	protected ODSeriesExtendedPage(ScanWizardModel model)
	{
		super(model);
	}

	@Override
	void bind()
	{
		ODSeriesComponent component = getModel().getCommunicationComponent(ODSeriesComponent.class);
		skipProperty().bind(component.selectedProperty().not());
		
		// The converter receives the baud rate list together with RES, which supplies the display
		// text for each rate.
		FXEnumUtil.SelectableEnumLabelConverter<Baudrate> selectableEnumLabelConverter = new FXEnumUtil.SelectableEnumLabelConverter<>(getModel().getODSeriesBaudrates(), RES);
		listBaudrates.setCellFactory(FXUtil.createSelectableCellsFactory(listBaudrates, selectableEnumLabelConverter));		
		listBaudrates.setItems(getModel().getODSeriesBaudrates());
		selectAllBaudrates.selectedProperty().bindBidirectional(getModel().getODSeriesBaudrates().selectAllProperty());
		validProperty().bind(getModel().getODSeriesBaudrates().anyElementSelectedProperty());
	}
}
