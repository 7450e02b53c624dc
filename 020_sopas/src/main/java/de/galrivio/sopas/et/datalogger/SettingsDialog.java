/*
 * Provides a modal dialog that edits a mutable logger configuration in place. createContent loads
 * the FXML view and binds the recording-mode toggles to an enum property. It then fills a checkbox
 * table with the logging groups and variables of every device in the project and ticks the rows
 * that match the jobs the configuration already holds. A filter field narrows the rows the table
 * shows without dropping any entries. applyChanges writes the controls back and replaces all jobs
 * with one job per ticked row, using the property and controls that createContent set up.
 */
package de.galrivio.sopas.et.datalogger;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.datalogger.api.config.GroupAttributes;
import de.galrivio.sopas.datalogger.api.config.ILogItem;
import de.galrivio.sopas.datalogger.api.config.ILoggerJob;
import de.galrivio.sopas.datalogger.api.config.IMutableLoggerConfiguration;
import de.galrivio.sopas.datalogger.api.config.RecordingMode;
import de.galrivio.sopas.datalogger.frontend.interfaces.IDataloggerUIModel;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sudd.vid.LoggingGroupHandler;
import de.galrivio.sopas.framework.sudd.vid.VidInfo;
import de.galrivio.sopas.one.toolkit.fx.EnumProperty;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.LocalTimeSpinner;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.UnaryOperator;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Toggle;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Window;
import javafx.util.Callback;

/**
 * Dialog to create @see {@link ILoggerConfiguration}.
 */
public class SettingsDialog extends Dialog {

	private static final ResourceDriver RES = ResourceDriver
			.getResourceDriver(SettingsDialog.class);

	/**
	 * Holds every entry built in initializeItemTable, while m_filteredItems holds only the subset
	 * the table shows. Preselection and job creation both walk this full list, so a ticked row
	 * that the filter hides still becomes a job.
	 */
	private ObservableList<ConfigTableEntry> m_items = FXCollections
			.observableArrayList();
	private final ObservableList<ConfigTableEntry> m_filteredItems = FXCollections
			.observableArrayList();
	
	/**
	 * Computes the dialog's validity. The result is false when the file path is null or empty, or
	 * when sampling mode is on and the interval text is null or empty. For example, with sampling
	 * mode on, path "a.csv" and interval "" the result is false; switching to event mode with the
	 * same texts makes it true.
	 */
	private class ValidationHandler implements Callable<Boolean> {
		@Override
		public Boolean call() throws Exception {
			if(fileTextField.getText() == null || fileTextField.getText().isEmpty())
				return false;
			
			if(samplingModeButton.isSelected() && (intervalField.getText() == null || intervalField.getText().isEmpty()))
				return false;
			
			return true;
		}
	}

	@FXML
	private RadioButton samplingModeButton;
	@FXML
	private RadioButton eventModeButton;
	@FXML
	private TextArea descriptionArea;
	@FXML
	private TextField intervalField;
	@FXML
	private Label intervalFieldLabel;
	@FXML
	private LocalTimeSpinner timeField;
	@FXML
	private TextField filterField;
	@FXML
	private TableView<ConfigTableEntry> itemTableView;
	@FXML
	private TableColumn<ConfigTableEntry, Boolean> selectedColumn;
	@FXML
	private TableColumn<ConfigTableEntry, ConfigEntryType> typeColumn;
	@FXML
	private TableColumn<ConfigTableEntry, String> deviceColumn;
        @FXML
        private TableColumn<ConfigTableEntry, String> serialnumberColumn;
	@FXML
	private TableColumn<ConfigTableEntry, String> descriptionColumn;
	@FXML
	private TableColumn<ConfigTableEntry, String> pathColumn;

	@FXML
	private Image loggingGroupImage;
	@FXML
	private Image loggingGroupEventImage;
	@FXML
	private Image variableImage;
	
	@FXML
	private TextField fileTextField;
	
	@FXML
	private Button browseButton;

	/**
	 * The configuration edited by this dialog: loadLoggerConfig reads it into the controls, and
	 * applyChanges writes the controls back into it.
	 */
	private IMutableLoggerConfiguration m_config;
	/**
	 * Created in createContent and kept in step with the two recording-mode toggles;
	 * loadLoggerConfig sets it and applyChanges reads it.
	 */
	private EnumProperty<RecordingMode> m_recordingModeProperty;
	private IDataloggerUIModel m_model;

	/**
	 * Only stores the configuration and model here; no controls exist until createContent runs.
	 */
	public SettingsDialog(final Window owner, final IMutableLoggerConfiguration config, final IDataloggerUIModel model) {
		super(owner, true, false, RES.getString("datalogger.settings.dialog.title"), 
				RES.getString("datalogger.settings.dialog.titlebar"),
				Integer.valueOf(800), Integer.valueOf(670), Integer.valueOf(800), Integer.valueOf(670));
		m_config = config;
		m_model = model;
	}

	protected Node createContent() {
		Node l_content = null;
		try {
			l_content = (Node) FXUtil.loadFXML(this)
					.getRoot();
		} catch (IOException e) {
			throw new RuntimeException("Cannot create SettingsDialog", e);
		}

		// Bind toggle buttons for selection of recording modes to their
		// enumeration properties
		m_recordingModeProperty = FXUtil
				.createEnumProperty(RecordingMode.class);
		// After this binding, selecting either toggle updates m_recordingModeProperty, and setting
		// the property in loadLoggerConfig selects the matching toggle.
		FXUtil.bindEnumProperty(m_recordingModeProperty, 
				new Toggle[] { samplingModeButton, eventModeButton });
		// Disable interval field if the sampling mode is not selected
		intervalField.disableProperty().bind(eventModeButton.selectedProperty());
		intervalFieldLabel.disableProperty().bind(eventModeButton.selectedProperty());

		// Put a filter on the interval field
		TextFormatter<Integer> l_intervalFormatter = new TextFormatter<>(
				new UnaryOperator<TextFormatter.Change>() {
					@Override
					public TextFormatter.Change apply(final TextFormatter.Change change) {
						// in case no (valid) integer has been typed yet, allow
						// it
						if (change.getControlNewText().isEmpty()) {
							return change;
						}
						try {
							int l_parsedValue = Integer.parseInt(change
									.getControlNewText());
							if (l_parsedValue <= 0) {
								return null;
							} else {
								return change;
							}
						} catch (NumberFormatException e) {
							return null;
						}
					}
				});
		// The formatter is installed before initializeItemTable, which ends in loadLoggerConfig
		// writing the stored sample period into this field.
		intervalField.setTextFormatter(l_intervalFormatter);
		
		// This must run after m_recordingModeProperty is created, because it reaches
		// loadLoggerConfig, which sets that property.
		initializeItemTable();

                m_model.getFile();
		
		// The current text's file name is offered as the suggested name in a save chooser. A null
		// result, returned when no file is chosen, leaves the path unchanged.
		browseButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(final ActionEvent event) {
				File l_selectedFile = new File(fileTextField.getText());
				List<FileChooser.ExtensionFilter> l_filters = SettingsDialog.this.buildFilter();
				File l_newLocation = FileUtils.saveOrOpenFile(FileUtils.FileChooserMode.SAVE, l_filters, l_selectedFile.getName());
				if(l_newLocation != null) {
					fileTextField.setText(l_newLocation.getAbsolutePath());
				}				
			}
		});
                
                // Prefills the path with the model's file, when there is one, as an absolute path.
                if (m_model != null && m_model.getFile() != null) {
                    fileTextField.setText(m_model.getFile().getAbsolutePath());
                }
                
		// Once bound, validity is recomputed by ValidationHandler each time the file text, the
		// interval text or the sampling toggle changes. Including the toggle makes a mode switch
		// revalidate the interval rule.
		validProperty().set(false);
		BooleanBinding l_valid = Bindings.createBooleanBinding(new ValidationHandler(), fileTextField.textProperty(), intervalField.textProperty(), samplingModeButton.selectedProperty());
		validProperty().bind(l_valid);

		return l_content;
	}
	
	/**
	 * Builds the chooser's filters in the fixed order .data, .csv, .xls, .xlsx, each with a
	 * description loaded from resources.
	 */
	private List<FileChooser.ExtensionFilter> buildFilter() {					
		List<FileChooser.ExtensionFilter> l_filters = new ArrayList<>();					
		l_filters.add(new FileChooser.ExtensionFilter(RES.getString("filechooser.dataloggerfile.description"), "*.data"));					
		l_filters.add(new FileChooser.ExtensionFilter(RES.getString("filechooser.csvfile.description"), "*.csv"));					
		l_filters.add(new FileChooser.ExtensionFilter(RES.getString("filechooser.xlsfile.description"), "*.xls"));					
		l_filters.add(new FileChooser.ExtensionFilter(RES.getString("filechooser.xlsxfile.description"), "*.xlsx"));					
		return l_filters;				
	}

	/**
	 * Initialize the item table which displays the selectable parameter groups
	 * and variables.
	 */
	private void initializeItemTable() {
                // The project bean supplies the devices whose groups and variables become table
                // rows.
                Project l_project = AppContext.getBean("Project", Project.class);
		// Enable editing the table
		itemTableView.setEditable(true);

		itemTableView.setPlaceholder(new Text(RES
				.getString("info.nodevices")));

		// Bind "selected" column to boolean property of ConfigTableEntry
		selectedColumn
				.setCellValueFactory(new PropertyValueFactory<ConfigTableEntry, Boolean>(
						"selected"));
		// Show checkbox for boolean value
		selectedColumn
				.setCellFactory(CheckBoxTableCell.forTableColumn(selectedColumn));
		// Make column editable
		selectedColumn.setEditable(true);

		// Bind "type" column to read-only Enum value property of
		// ConfigTableEntry
		typeColumn
				.setCellValueFactory(new PropertyValueFactory<ConfigTableEntry, ConfigEntryType>(
						"type"));
		// Shows an icon for the entry type. VARIABLE_WITH_EVENT gets the variable image and the
		// two group types get their own images, while any other type gets an ImageView with no
		// image. Empty cells clear both graphic and text, so a reused cell never keeps a stale
		// icon.
		typeColumn
				.setCellFactory(new Callback<TableColumn<ConfigTableEntry, ConfigEntryType>, TableCell<ConfigTableEntry, ConfigEntryType>>() {

					@Override
					public TableCell<ConfigTableEntry, ConfigEntryType> call(
							final TableColumn<ConfigTableEntry, ConfigEntryType> param) {

						TableCell<ConfigTableEntry, ConfigEntryType> l_cell = new TableCell<ConfigTableEntry, ConfigEntryType>() {
							/**
							 * {@inheritDoc}
							 */
							@Override
							public void updateItem(ConfigEntryType item, boolean empty) {
								super.updateItem(item, empty);
								if (!empty && item != null) {
									ImageView l_view = new ImageView();
									switch (item) {
									case VARIABLE_WITH_EVENT:
										l_view.setImage(variableImage);
										break;
									case LOGGINGGROUP:
										l_view.setImage(loggingGroupImage);
										break;
									case LOGGINGGROUP_WITH_EVENT:
										l_view.setImage(loggingGroupEventImage);
										break;
									default:
										break;
									}
									setGraphic(l_view);
								} else {
									setGraphic(null);
									setText(null);
								}
							}
						};
						return l_cell;
					}

				});

		deviceColumn
				.setCellValueFactory(new PropertyValueFactory<ConfigTableEntry, String>(
						"deviceName"));
                serialnumberColumn
				.setCellValueFactory(new PropertyValueFactory<ConfigTableEntry, String>(
						"serialNumber"));
		descriptionColumn
				.setCellValueFactory(new PropertyValueFactory<ConfigTableEntry, String>(
						"description"));
		pathColumn
				.setCellValueFactory(new PropertyValueFactory<ConfigTableEntry, String>(
						"path"));

		// For each device, one row is added per logging group that is non-null and has at least
		// one parameter, with groups read from VidInfo only when VidInfo exists. One more row is
		// added per core variable. Every row starts unticked and carries the device's serial
		// number.
		for (IETDevice l_device : l_project.getAvailableDevices()) {
			// Add loggable parameter groups of the device
			VidInfo	l_vidInfo = l_device.getUI().getVidInfo();
			List<LoggingGroupHandler.LoggingGroupInfo> l_loggingGroupInfos = 
					(l_vidInfo != null) ? l_vidInfo.getLoggingGroupInfo() : Collections.<LoggingGroupHandler.LoggingGroupInfo>emptyList();
					
			for (LoggingGroupHandler.LoggingGroupInfo l_loggingGroupInfo : l_loggingGroupInfos) {
				if (l_loggingGroupInfo != null && l_loggingGroupInfo.getParamInfos().size() > 0) {
					m_items.add(new ConfigTableEntry(false, l_device.getCoreDevice(),
							null, l_loggingGroupInfo, l_device.getSerialNumber()));
				}
			}
			// Add logable variables of the device
			for (ICoreVariable l_variable : l_device.getCoreDevice().getVariables()) {
				m_items.add(new ConfigTableEntry(false, l_device.getCoreDevice(), l_variable, null, l_device.getSerialNumber()));
			}
		}
		// Sort data
		FXCollections.sort(m_items);
		// Fill filtered items list, i.e. initially don't filter at all
		m_filteredItems.addAll(m_items);
		// Add listener to update the list of filtered items on change of
		// items
		m_items.addListener(new ListChangeListener<ConfigTableEntry>() {
			@Override
			public void onChanged(
					ListChangeListener.Change<? extends ConfigTableEntry> change) {
				updateFilteredData();
			}
		});
		// Add listener to update the list of filtered items on change of
		// filter field's text
		filterField.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				updateFilteredData();
			}
		});
		// The table keeps this same list for its whole life; filtering only replaces the list's
		// contents.
		itemTableView.setItems(m_filteredItems);
		// Make parameter groups first item of table by setting table sort order
		// and sort type of "Type" column
		typeColumn.setSortType(TableColumn.SortType.DESCENDING);
		// Sort items by Description as secondary sort order
		descriptionColumn.setSortType(TableColumn.SortType.ASCENDING);
		itemTableView.getSortOrder().add(typeColumn);
		itemTableView.getSortOrder().add(descriptionColumn);

		// Runs after the rows exist, because preselection ticks entries found in m_items.
		loadLoggerConfig(m_config.getLoggerJobs());

		// Space flips the ticked state of the row selected in the table. The handler does nothing
		// when no row is selected, and it does not consume the event.
		itemTableView
				.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() { // Toggle
																						// selection
																						// of
																						// selected
																						// row.
					@Override
					public void handle(final KeyEvent event) {
						if (event.getCode() == KeyCode.SPACE
								&& itemTableView.getSelectionModel().getSelectedItem() != null) {
							itemTableView
									.getSelectionModel()
									.getSelectedItem()
									.setSelected(
											!itemTableView.getSelectionModel()
													.getSelectedItem()
													.isSelected());
						}

					};
				});
	}

	/**
	 * Update list of filtered items to display.
	 */
	private void updateFilteredData() {
		// Rebuilds the shown rows from scratch in m_items order, so a filter change or an item
		// change always yields the full matching set.
		m_filteredItems.clear();
		for (ConfigTableEntry p : m_items) {
			if (matchesFilter(p)) {
				m_filteredItems.add(p);
			}
		}
		// Must re-sort table after items changed
		reapplyTableSortOrder();
	}

	/**
	 * Checks if an item matches the current filter criteria.
	 * 
	 * @param p
	 *            The item to check.
	 * @return True item matches current filter criteria, false otherwise.
	 */
	private boolean matchesFilter(ConfigTableEntry p) {
		// Does a case-insensitive substring match against description, device name and path,
		// skipping null fields; serial number is not searched. A null or empty filter matches
		// every row. For example, filter "TEMP" matches a description "Temperature 1".
		String l_filterString = filterField.getText();
		if (l_filterString == null || l_filterString.isEmpty()) {
			return true;
		}

		String l_lowerCaseFilterString = l_filterString.toLowerCase();

		if (p.getDescription() != null
				&& p.getDescription().toLowerCase()
						.indexOf(l_lowerCaseFilterString) != -1) {
			return true;
		} else if (p.getDeviceName() != null
				&& p.getDeviceName().toLowerCase()
						.indexOf(l_lowerCaseFilterString) != -1) {
			return true;
		} else if (p.getPath() != null
				&& p.getPath().toLowerCase().indexOf(l_lowerCaseFilterString) != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Re-apply table sort order.
	 */
	private void reapplyTableSortOrder() {
		// The sort order is copied before clearing, then re-added. Clearing and re-adding the list
		// makes the table sort again with the same columns and the same priority.
		ArrayList<TableColumn<ConfigTableEntry, ?>> l_sortOrder = new ArrayList<>(
				itemTableView.getSortOrder());
		itemTableView.getSortOrder().clear();
		itemTableView.getSortOrder().addAll(l_sortOrder);
	}

	/**
	 * Load logger config from List of LoggerJobs.
	 * 
	 * @param loggerJobs
	 *            List of LoggerJob.
	 */
	private void loadLoggerConfig(final Collection<ILoggerJob> loggerJobs) {
		// Copies recording mode, maximum recording time, sample period and comment into the
		// controls before ticking rows for the existing jobs.
		m_recordingModeProperty.set(m_config.getRecordingMode());
		timeField.setTime(m_config.getMaxRecordingTime());
		intervalField.setText(String.valueOf(m_config.getSamplePeriod()));
		descriptionArea.setText(m_config.getComment());
		
                for (ILoggerJob l_job : loggerJobs) {
	// Search for entries that must be selected
                    long l_deviceUID = l_job.getDeviceInfo().getUid();
                    GroupAttributes l_groupAttributes = l_job.getGroupAttributes();
                    // A job with group attributes is treated as a group job. Every group row whose
                    // resources string equals the attribute name is ticked; this match does not
                    // compare device UIDs.
                    if (l_groupAttributes != null) {
			// Selected LoggerJob is a parameter group
			// Search for entry representing this parameter group
				for (ConfigTableEntry l_entry : m_items) {
                                    if (l_entry.isGroup() && l_entry.getLoggingGroupInfo().getResources().equals(l_groupAttributes.getName())) {
                                        l_entry.setSelected(true);
                                    }
				}				
                    } else {
	// Selected LoggerJob is a single variable
			// Search for entry representing this variable
			assert l_job.getLogItems().size() == 1;
				// A variable job is expected to hold exactly one log item. A row is ticked when
				// its device UID equals the job's device UID and its description equals the item's
				// variable name.
				ILogItem l_logItem = l_job.getLogItems().iterator().next();
					for (ConfigTableEntry l_entry : m_items) {
                                            if (l_entry.getDevice().getUID().longValue() == l_deviceUID && l_entry.getDescription().equals(l_logItem.getVariableName())) {
						l_entry.setSelected(true);
                                            }
					}
				}
		}		
	}

	/**
	 * Adds new LoggerJobs to @see {@link IMutableLoggerConfiguration} for every ConfigTableEntry marked as "selected". 
	 * @param config The @see {@link IMutableLoggerConfiguration} where the new LoggerJobs shall be added to.
	 */
        private void addLoggerJobsTo(IMutableLoggerConfiguration config) {
            // Removing all jobs first means that repeated applies replace the job list instead of
            // adding to it.
            Project l_project = AppContext.getBean("Project", Project.class);
            // Remove all LoggerJobs from the logger config
            config.removeAll();
            // Add a new LoggerJob for every selected item
            for (ConfigTableEntry l_element : m_items) {             
                // Iterates the full m_items list, so ticked rows hidden by the filter are still
                // saved.
                if (l_element.isSelected()) {                    
                    if (l_element.isGroup()) {
			// Selected entry is a logger group - add this group 
			List<IDAVariable> l_variables = new ArrayList<>();                        
			// Builds a group job from the device variable of each group parameter, in parameter
			// order. The group's ident and resources are stored as its attributes.
			LoggingGroupHandler.LoggingGroupInfo l_loggingGroupInfo = l_element.getLoggingGroupInfo();
                        for (LoggingGroupHandler.ParameterInfo l_info : l_loggingGroupInfo.getParamInfos()) {
                            l_variables.add(l_element.getDevice().getVariable(l_info.getDeviceParameter()));
                        }						
			config.addGroup(l_element.getDevice(), 
					l_variables,
					new GroupAttributes(l_loggingGroupInfo.getIdent(), l_loggingGroupInfo.getResources()));						
                    } else {                     
                        // @TODO: This is error prone since we compare by variable name!
                        long l_deviceUID = l_element.getDevice().getUID();
			// A variable row's description is used as the variable name. The device is fetched
			// again from the project by UID before the variable is looked up by that name.
			String l_name = l_element.getDescription();						
			ICoreDevice l_device = (ICoreDevice) l_project.getDeviceByUID(l_deviceUID);						
			IDAVariable l_variable = l_device.getVariable(l_name);
                        config.addVariable(l_device, l_variable);
                    }
                }
            }            
        }
	
        @Override
	protected boolean applyChanges() {
		// Writes the mode, comment and maximum time in every case. The sample period is written
		// only in sampling mode, so in event mode the configuration keeps its previous period.
		m_config.setRecordingMode(m_recordingModeProperty.get());
		m_config.setComment(descriptionArea.getText());
		m_config.setMaxRecordingTime(timeField.getTime());
		if(samplingModeButton.isSelected())
			m_config.setSamplePeriod(Integer.parseInt(intervalField.getText()));
                
                // Job replacement runs last, after the scalar settings have been written.
                addLoggerJobsTo(m_config);                 
                return true;
	}

        /**
         * Clearing the text fires the filter field's listener, which makes every row visible
         * again.
         */
        @FXML
	public void onFilterButtonAction(ActionEvent e) {
		// Clear filter only
		filterField.setText("");
	}
        
        /**
         * Returns the raw field text, possibly empty, exactly as typed or as set by the browse
         * button or the model.
         */
        public String getFilePath() {
            return fileTextField.getText();
        }    
}
