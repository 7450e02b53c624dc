/*
 * Wizard page for choosing the serial ports to scan for OD series devices; the page is skipped
 * while that component is not selected in the model. The list, the select-all box and the
 * selectAll and selectNone handlers all change the selected flags of the model's port list.
 * Validity follows a selection binding built over that list. When the page becomes skipped, every
 * port is deselected.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.SerialPort;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ODSeriesComponent;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.ISelectable;
import de.galrivio.sopas.one.toolkit.fx.Selectable;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;

public final class ODSeriesPortPage extends ScanWizardPage
{
	@FXML
	private ListView<SerialPort> listOfSerialPorts;
	@FXML
	private CheckBox selectAll;

	ODSeriesPortPage(ScanWizardModel model)
	{
		super(model);
	}

	@Override
	void bind()
	{
		listOfSerialPorts.setCellFactory(FXUtil.createSelectableCellsFactory(listOfSerialPorts));
		listOfSerialPorts.setItems(getModel().getODSerialPorts());
		// The binding is built over the same port list the view shows, so toggling a port updates
		// validity.
		validProperty().bind(Selectable.createSelectionBinding(getModel().getODSerialPorts()));
		skipProperty().bind(getModel().getCommunicationComponent(ODSeriesComponent.class).selectedProperty().not());
		selectAll.selectedProperty().bindBidirectional(getModel().getODSerialPorts().selectAllProperty());

		// Without this, ports picked before the component was deselected would stay selected even
		// though the page is skipped.
		skipProperty().addListener(new ChangeListener<Boolean>()
		{
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
			{
				if  (newValue != null && newValue.booleanValue())
				{
					getModel().getODSerialPorts().forEach(port -> port.setSelected(false));
				}
			}
		});
	}

	@FXML
	public void selectAll()
	{
		// Sets the flag on each port in the model list; with an empty list nothing changes.
		for (ISelectable selectable : getModel().getODSerialPorts())
		{
			selectable.selectedProperty().set(true);
		}
	}

	@FXML
	public void selectNone()
	{
		for (ISelectable selectable : getModel().getODSerialPorts())
		{
			selectable.selectedProperty().set(false);
		}
	}
}
