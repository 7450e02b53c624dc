/*
 * A scan-wizard page that lists the model's scan jobs and either lets the user pick one or type a
 * name for a new job. The model's edited job is bound to the list selection, and focusing the name
 * field clears that selection, so typing a new name also sets the edited job to null.
 * Double-clicking a job finishes the wizard through the shared content.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJob;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ResourceBundle;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

/**
 * A page of the scan wizard. It is used to determine which ScanJob to
 * perform.
 */
public final class ScanJobPage extends ScanWizardPage {

	/**
	 * Supplies the suffix text shown for project jobs.
	 */
	static final ResourceBundle RES = ResourceDriver.getResourceDriver(ScanJobPage.class).getTextResourceBundle();
	
	@FXML
	private TextField newScanJobName;
	
	@FXML
	private ListView<ScanJob> listScanJobNames;
	
	/**
	 * Used only to finish the wizard on double click.
	 */
	final ScanWizardContent m_content;

	ScanJobPage(final ScanWizardModel model, final ScanWizardContent content) {
		super(model);
		m_content = content;
	}

	@Override
	void bind() {

		listScanJobNames.setItems(getModel().getScanJobs()); 

		listScanJobNames.setCellFactory(new Callback<ListView<ScanJob>, ListCell<ScanJob>>() {
			@Override
			public ListCell<ScanJob> call(final ListView<ScanJob> listView) {
				return new ListCell<ScanJob>() {

					{
						// double click on a job finishes the wizard
						addEventHandler(MouseEvent.MOUSE_CLICKED,
								new EventHandler<MouseEvent>() {
									@Override
									public void handle(final MouseEvent event) {
										// The null check keeps a double click on an empty row from
										// finishing the wizard.
										if ((event.getClickCount() >= 2)
												&& (getItem() != null)) {
											m_content.invokeFinish();
										}
									}
								});
					}

					@Override
					protected void updateItem(final ScanJob job, final boolean empty) {
						super.updateItem(job, empty);
						// Cells are reused, so empty ones must have their text reset to null.
						if (!empty) {
							String l_label = job.getLabel();
							if (job.getType().equals(ScanJob.ScanJobType.PROJECT_SCANJOB)) {
								
								// A project job named "Job" shows as "Job (" + projectjobsAddition
								// text + ": " + project name + ")".
								l_label += " (" + RES.getString("projectjobsAddition") + ": " + AppContext.getBean("Project", Project.class).getName() + ")";
							}
							setText(l_label);						
						} else {
							setText(null);
						}
					}
				};
			}
		});

		newScanJobName.focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(final ObservableValue<? extends Boolean> arg0,
					final Boolean arg1, final Boolean newState) {
				if (newState.booleanValue()) {
					listScanJobNames.getSelectionModel().clearSelection();
				}
			}
		});

		newScanJobName.textProperty().bindBidirectional((Property) getModel().getNewScanJobName());
		// The stored job is selected before the binding below is made; binding first would
		// overwrite it with the still empty selection.
		if (getModel().getEditedScanJob().get() != null) {
			listScanJobNames.getSelectionModel().select(getModel().getEditedScanJob().get());
		}
		getModel().getEditedScanJob().bind(listScanJobNames.getSelectionModel().selectedItemProperty());
	}
	


}
