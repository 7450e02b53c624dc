/*
 * Wizard page where the user picks the export file format, the split mode, the CSV separators and
 * the target file, and writes each choice into the shared export model. The constructor fills the
 * two separator combos and seeds the model with their first entries. bind() then ties the controls
 * to the model, sets default selections and adds listeners that push combo and text values into
 * the model. The page starts invalid and becomes valid only once the browse dialog returns a file.
 */
package de.galrivio.sopas.et.datalogger;

import de.galrivio.sopas.datalogger.api.common.CharChoice;
import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Toggle;
import javafx.stage.FileChooser;

public class TargetFilePage extends ExportWizardPage {
	private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(TargetFilePage.class);
	// not part of the layout; only holds the toggle slot for the database format
	private RadioButton databaseButton;

	@FXML
	private RadioButton csvButton;
	@FXML
	private RadioButton xlsButton;
	@FXML
	private RadioButton xlsxButton;
	@FXML
	private RadioButton zipButton;

	@FXML
	private CheckBox singleFileCheckBox;

	@FXML
	private RadioButton doNotSplitButton;
	@FXML
	private RadioButton splitByLineButton;
	@FXML
	private ComboBox<String> linesPerFileCombo;
	@FXML
	private RadioButton splitBySizeButton;
	@FXML
	private TextField fileSizeField;

	@FXML
	private ComboBox<CharChoice> fieldSeparatorCombo;
	@FXML
	private ComboBox<CharChoice> decimalSeparatorCombo;

	@FXML
	private TextField targetFileField;

	@FXML
	private Button browseButton;

	@FXML
	private TitledPane csvOptionsPane;

	/**
	 * Fills both separator combos here, so their items exist before bind() selects index 0 in
	 * each.
	 */
	protected TargetFilePage(ExportWizardModel model) {
		super(model);
		addDecimalSeparatorOptions();
		addFieldSeparatorOptions();
	}

	@Override
	void bind() {
		// Created before the enum binding below because it is passed into that call as the first
		// toggle.
		databaseButton = new RadioButton();

		FXUtil.bindEnumProperty(getModel().exportFormatProperty(), databaseButton, csvButton, xlsButton, xlsxButton, zipButton);

		// Bidirectional, so the checkbox and the model's single-file flag follow each other.
		singleFileCheckBox.selectedProperty().bindBidirectional(getModel().createSingleFilesProperty());

		FXUtil.bindEnumProperty(getModel().splitModeProperty(), doNotSplitButton, splitByLineButton, splitBySizeButton);

		// Defaults are selected only after the bindings above are in place.
		csvButton.setSelected(true);
		doNotSplitButton.setSelected(true);
		// These selections run before the value listeners below are added, so they do not reach
		// the model through them; the separator values already in the model come from the two add
		// methods and match item 0.
		linesPerFileCombo.selectionModelProperty().get().select(0);
		fieldSeparatorCombo.selectionModelProperty().get().select(0);
		decimalSeparatorCombo.selectionModelProperty().get().select(0);

		// Lines per file can be edited only in split-by-line mode, and the size field only in
		// split-by-size mode.
		linesPerFileCombo.disableProperty().bind(splitByLineButton.selectedProperty().not());
		fileSizeField.disableProperty().bind(splitBySizeButton.selectedProperty().not());

		// Separator settings apply only to CSV, so the pane is locked for every other format.
		csvOptionsPane.disableProperty().bind(csvButton.selectedProperty().not());

		linesPerFileCombo.valueProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue observable, String oldValue, String newValue) {
				getModel().linesPerFileProperty().set(newValue);
			}
		});

		fieldSeparatorCombo.valueProperty().addListener(new ChangeListener<CharChoice>() {
			@Override
			public void changed(ObservableValue observable, CharChoice oldValue, CharChoice newValue) {
				getModel().fieldSeparatorProperty().set(newValue.getCodePoint());
			}
		});

		decimalSeparatorCombo.valueProperty().addListener(new ChangeListener<CharChoice>() {
			@Override
			public void changed(ObservableValue observable, CharChoice oldValue, CharChoice newValue) {
				getModel().decimalSeparatorProperty().set(newValue.getCodePoint());
			}
		});

		fileSizeField.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue observable, String oldValue, String newValue) {
				getModel().fileSizeProperty().set(newValue);
			}
		});

		// Keeps the file extension in step with the format. For example, "log.csv" with the format
		// changed to XLSX fails the endsWith test; the text before the last dot gives "log", so
		// the field becomes "log.xlsx". An empty field is left alone.
		getModel().exportFormatProperty().addListener(new ChangeListener<FileFormat>() {

			@Override
			public void changed(ObservableValue<? extends FileFormat> observable, FileFormat ffOld, FileFormat ffNew) {
				// The test compares against the format's toString lowercased, with no leading dot.
				String l_targetFile = targetFileField.getText();
				if (!l_targetFile.isEmpty() && !l_targetFile.toLowerCase().endsWith(ffNew.toString().toLowerCase())) {
					int l_dotIndex = l_targetFile.lastIndexOf(".");
					String l_baseName = l_dotIndex >= 0 ? l_targetFile.substring(0, l_dotIndex) : l_targetFile;
					targetFileField.setText(l_baseName + "." + ffNew.toString().toLowerCase());
				}
			}

		});

		// One-way binding: the model's target file always mirrors the text field, including the
		// rewrites made by the listener above.
		getModel().targetFileProperty().bind(targetFileField.textProperty());

		// The page stays invalid until onBrowseButtonAction accepts a file.
		validProperty().set(false);
	}

	/**
	 * Offers five field separators and puts the comma's code point in the model, which matches
	 * item 0 selected in bind().
	 */
	private void addFieldSeparatorOptions() {
		fieldSeparatorCombo.getItems().add(new CharChoice(','));
		fieldSeparatorCombo.getItems().add(new CharChoice(';'));
		fieldSeparatorCombo.getItems().add(new CharChoice(':'));
		// Tab and space get their labels from resources, because the bare characters would not be
		// readable in the combo.
		fieldSeparatorCombo.getItems().add(new CharChoice('\t', RESOURCES.getString("csvsettings.fieldseparator.tab.label")));
		fieldSeparatorCombo.getItems().add(new CharChoice(' ', RESOURCES.getString("csvsettings.fieldseparator.space.label")));

		getModel().fieldSeparatorProperty().set(new CharChoice(',').getCodePoint());
	}

	/**
	 * The first item stands for the system separator, and its label shows the separator of the
	 * default locale so the user can see which character that means. The model starts with that
	 * item's code point, which matches index 0 selected in bind().
	 */
	private void addDecimalSeparatorOptions() {
		char l_currentDefaultSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
		String l_systemSeparator = RESOURCES.getMessage("csvsettings.decimalseparator.system", l_currentDefaultSeparator);
		// -1 stands for the system's default decimal separator
		CharChoice l_default = new CharChoice(-1, l_systemSeparator);

		decimalSeparatorCombo.getItems().add(l_default);
		decimalSeparatorCombo.getItems().add(new CharChoice('.'));
		decimalSeparatorCombo.getItems().add(new CharChoice(','));

		getModel().decimalSeparatorProperty().set(l_default.getCodePoint());
	}

	/**
	 * Opens a save dialog whose first filter matches the current format, with the other three
	 * formats listed after it. The format is then read back from the chosen file's extension, or
	 * the extension of the current format is appended when none of the four is present.
	 */
	@FXML
	public void onBrowseButtonAction(ActionEvent event) {
		List<FileChooser.ExtensionFilter> l_filters = new ArrayList<>();
		// The default branch uses the CSV order, so the database format gets CSV as its first
		// filter.
		switch (getModel().exportFormatProperty().get()) {
		case CSV:
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.csvfile.description"), "*.csv"));
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.xlsfile.description"), "*.xls"));
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.xlsxfile.description"), "*.xlsx"));
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.zipfile.description"), "*.zip"));
			break;
		case XLS:
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.xlsfile.description"), "*.xls"));
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.xlsxfile.description"), "*.xlsx"));
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.csvfile.description"), "*.csv"));
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.zipfile.description"), "*.zip"));
			break;
		case XLSX:
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.xlsxfile.description"), "*.xlsx"));
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.xlsfile.description"), "*.xls"));
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.csvfile.description"), "*.csv"));
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.zipfile.description"), "*.zip"));
			break;
		case ZIP:
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.zipfile.description"), "*.zip"));
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.csvfile.description"), "*.csv"));
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.xlsfile.description"), "*.xls"));
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.xlsxfile.description"), "*.xlsx"));
			break;
		default:
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.csvfile.description"), "*.csv"));
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.xlsfile.description"), "*.xls"));
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.xlsxfile.description"), "*.xlsx"));
			l_filters.add(new FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.zipfile.description"), "*.zip"));
			break;
		}
		// Only the name part of the current text goes to the dialog as the suggested file name.
		File l_selectedFile = new File(targetFileField.getText());
		File l_newLocation = FileUtils.saveOrOpenFile(FileUtils.FileChooserMode.SAVE, l_filters, l_selectedFile.getName());
		// A null result means the dialog was cancelled, and the field, the format and the validity
		// stay unchanged.
		if (l_newLocation != null) {
			String l_targetLocation = l_newLocation.getAbsolutePath();
			// A known extension selects the matching format button. For example,
			// "C:/out/data.xlsx" fails ".csv" and passes ".xlsx", so XLSX is selected. ".xls"
			// cannot match a ".xlsx" path because the last character differs.
			if (l_targetLocation.toLowerCase().endsWith(".csv")) {
				csvButton.setSelected(true);
			} else if (l_targetLocation.toLowerCase().endsWith(".xlsx")) {
				xlsxButton.setSelected(true);
			} else if (l_targetLocation.toLowerCase().endsWith(".xls")) {
				xlsButton.setSelected(true);
			} else if (l_targetLocation.toLowerCase().endsWith(".zip")) {
				zipButton.setSelected(true);
			} else {
				// No known extension: the extension of the selected format is appended, so
				// "C:/out/data" with XLS selected becomes "C:/out/data.xls". When none of the four
				// buttons is selected, the path is left as it is.
				if (csvButton.isSelected()) {
					if (!l_targetLocation.toLowerCase().endsWith("." + FileFormat.CSV.toString().toLowerCase())) {
						l_targetLocation += ".csv";
					}
				} else if (xlsButton.isSelected()) {
					if (!l_targetLocation.toLowerCase().endsWith("." + FileFormat.XLS.toString().toLowerCase())) {
						l_targetLocation += ".xls";
					}
				} else if (xlsxButton.isSelected()) {
					if (!l_targetLocation.toLowerCase().endsWith("." + FileFormat.XLSX.toString().toLowerCase())) {
						l_targetLocation += ".xlsx";
					}
				} else if (zipButton.isSelected()) {
					if (!l_targetLocation.toLowerCase().endsWith("." + FileFormat.ZIP.toString().toLowerCase())) {
						l_targetLocation += ".zip";
					}
				}
			}
			// Written after the button change, so the path chosen here is what the field holds at
			// the end.
			targetFileField.setText(l_targetLocation);
			validProperty().set(true);
		}
	}

}
