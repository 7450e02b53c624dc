/*
 * A scan-wizard page for choosing scan profiles. The list shows the model's profiles through a
 * filter driven by the text field, with a checkbox cell factory, a select-all checkbox bound both
 * ways to the model, and a "(selected/total)" label. The page is valid as long as the model
 * reports any profile selected.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.profiles.ScanProfile;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.FilteredObservableList;

import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

/**
 * A page of the scan wizard. It is used to select the profiles to use for
 * scanning.
 */
public final class ScanProfilePage extends ScanWizardPage {

	@FXML
	private TextField scanProfileFilter;
	@FXML
	private ListView<ScanProfile> listOfScanProfiles;
	@FXML
	private CheckBox selectAll;
	@FXML
	private Label selectionText;
	

	ScanProfilePage(final ScanWizardModel model) {
		super(model);
	}

	@Override
	void bind() {

		
		final FilteredObservableList.Filter<ScanProfile, String> l_filter = new FilteredObservableList.Filter<ScanProfile, String>() {
			@Override
			protected boolean accept(final ScanProfile item, final String filterValue) {
				// A null or empty filter text shows every profile; otherwise matching is
				// case-insensitive on the name, so "ab" matches "TabScan".
				if (filterValue == null || filterValue.isEmpty()) {
					return true;
				}

				return item.getName().toLowerCase()
						.contains(filterValue.toLowerCase());
			}
		};
		// Binding the filter to the field's text re-filters the list as the user types.
		l_filter.filterProperty().bind(scanProfileFilter.textProperty());
		final FilteredObservableList<ScanProfile, String> l_filteredProfiles = new FilteredObservableList<>(
				getModel().getScanProfiles(), l_filter);
		listOfScanProfiles.setCellFactory(FXUtil.createSelectableCellsFactory(listOfScanProfiles));
		listOfScanProfiles.setItems(l_filteredProfiles);

		listOfScanProfiles.focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) {
				// When the list gains focus with nothing selected, its first row is selected.
				if (newValue && (listOfScanProfiles.getSelectionModel().getSelectedItem() == null)) {
					listOfScanProfiles.getSelectionModel().select(0);
				}
			}
		});
		
		selectionText.textProperty().bind(Bindings.createStringBinding(new Callable<String>() {
			@Override
			public String call() throws Exception {
			// Both counts come from the full model list rather than the filtered one, e.g.
			// "(3/10)"; the label recomputes when the selected count changes.
			return "(" + getModel().getScanProfiles().getSelectedCount() + "/" + getModel().getScanProfiles().size() + ")";
			}
		}, getModel().getScanProfiles().selectedCountProperty()));
		
		selectAll.selectedProperty().bindBidirectional(getModel().getScanProfiles().selectAllProperty());
		validProperty().bind(getModel().getScanProfiles().anyElementSelectedProperty());

		
	}
}
