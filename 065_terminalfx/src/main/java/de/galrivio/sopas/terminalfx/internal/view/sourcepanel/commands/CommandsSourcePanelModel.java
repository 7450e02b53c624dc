package de.galrivio.sopas.terminalfx.internal.view.sourcepanel.commands;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.terminalfx.api.ITerminalSettings;
import de.galrivio.sopas.terminalfx.internal.macro.Macro;
import de.galrivio.sopas.terminalfx.internal.macro.player.IMacroPlayer;
import de.galrivio.sopas.terminalfx.internal.macro.player.ISendTelegramResult;
import de.galrivio.sopas.terminalfx.internal.macro.profile.IMacroProfileRepository;
import de.galrivio.sopas.terminalfx.internal.macro.profile.IMacroProfileRepositoryListener;
import de.galrivio.sopas.terminalfx.internal.macro.profile.ImportExportResult;
import de.galrivio.sopas.terminalfx.internal.macro.profile.MacroProfile;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FileChooserContent;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FileChooserContent.DirectoryChooserBuilder;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FileChooserContent.FileChooserBuilder;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.IFileSelectionHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.IMessageBoxHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.MessageBoxContent;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.MessageBoxContent.ErrorBuilder;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.MessageBoxContent.InfoBuilder;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.MessageBoxContent.QuestionBuilder;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.MessageOption;
import de.galrivio.sopas.terminalfx.internal.view.macroeditor.MacroProfileEditorDialogModel;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Model of the end point source explorer containing a list of commands
 */
public class CommandsSourcePanelModel implements IMacroProfileRepositoryListener {
	private static final Logger LOG = Logger.getLogger(CommandsSourcePanelModel.class.getName());
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CommandsSourcePanelModel.class);

	/**
	 * Also owns the selection, which this model reads and writes through rather than keeping its
	 * own copy.
	 */
	private final IMacroProfileRepository m_macroProfileRepository;
	private final IMacroPlayer m_player;

	// cache of the selected macro profile's macro list, recreated when the
	// selected profile changes
	private final ObservableList<Macro> m_macros = FXCollections.observableArrayList();
	private final ReadOnlyBooleanWrapper m_profileDeletable = new ReadOnlyBooleanWrapper(false);

	// required for restoring some local settings
	private final ITerminalSettings m_terminalSettings;

/**
 * Constructor
 *
 * @param macroProfileRepository   repository of macro profiles
 * @param player                   macro player
 * @param terminalSettings settings of the sopas terminalFX
 */
	public CommandsSourcePanelModel(IMacroProfileRepository macroProfileRepository, IMacroPlayer player, ITerminalSettings terminalSettings) {
		m_macroProfileRepository = macroProfileRepository;
		m_player = player;
		m_terminalSettings = terminalSettings;

		// Fills the cache once on the FX thread before returning, so a view bound to it starts
		// with the current profile's macros. This call needs a selected profile to exist, because
		// getMacros is called on it without a null check.
		FXUtil.runLaterAndWait(() -> m_macros.setAll(m_macroProfileRepository.getSelectedProfile().getMacros()));
		// From here on the cache follows the selection. The whole list is replaced when the
		// selection changes, and a null selection leaves it empty.
		m_macroProfileRepository.selectedProfileProperty().addListener(new ChangeListener<MacroProfile>() {
			@Override
			public void changed(ObservableValue<? extends MacroProfile> observable, MacroProfile oldValue, MacroProfile newValue) {
				if (newValue != null)
					m_macros.setAll(newValue.getMacros());
				else
					m_macros.clear();
			}
		});
		// True only for a non-null, non-default selection. It is recomputed only when the selected
		// profile property changes, not when the same profile's default flag changes.
		m_profileDeletable.bind(Bindings.createBooleanBinding(() -> m_macroProfileRepository.getSelectedProfile()
			!= null && !m_macroProfileRepository.getSelectedProfile().isDefault(), m_macroProfileRepository.selectedProfileProperty()));
	}

/**
 * Getter
 * @return
 *          model to edit macro profiles loaded at the source panel
 */
	public MacroProfileEditorDialogModel createMacroProfileEditorModel() {
		// The editor model gets the same setting property that setOpenMacroEditorOption writes.
		return new MacroProfileEditorDialogModel(m_terminalSettings.openMacroEditorProperty());
	}

/**
 * Method that creates the macro profile and sets it as the selected profile
 * @param profile
 *         macro profile to be created
 */
	public void createMacroProfile(MacroProfile profile) {
		// Adding first lets the profile be selected. The selection listener then reloads the macro
		// cache.
		m_macroProfileRepository.addMacroProfile(profile);
		setSelectedMacroProfile(profile);
	}

/**
 * Method Updates the MacroProfile
 * @param profile
 *          macro profile that is to be upadated
 */
	public void updateMacroProfile(MacroProfile profile) {
		m_macroProfileRepository.updateMacroProfile(profile);
	}

/**
 * If macro profile is not a default file then it removes the profile from the list and sets the default macro profile as selected
 * @param messageBoxHandler
 *          handles the confirmation message to be shown to the user before the macro profile is deleted
 */
	public void deleteMacroProfile(IMessageBoxHandler messageBoxHandler) {
		// Default profiles are never deleted, and for them no question is shown.
		if (!getSelectedMacroProfile().isDefault()) {
			// Cancel is hidden and NO is preselected, so only an explicit YES goes on to delete.
			MessageOption l_delete = messageBoxHandler.handleAndWait(QuestionBuilder.create().dialogTitle(RES.getString("questions.deleteprofile.title"))
				.title(RES.getString("questions.deleteprofile.title"))
				.message(RES.getMessage("questions.deleteprofile.message", getSelectedMacroProfile().getLabel()))
				.defaultOption(MessageOption.NO).hideCancel().build());
			if (l_delete == MessageOption.YES)
				if (m_macroProfileRepository.removeMacroProfile(getSelectedMacroProfile()))
					m_macroProfileRepository.getMacroProfilesUnmodifiable().stream().filter(profile -> profile.isDefault()).findFirst()
						.ifPresent(this::setSelectedMacroProfile);
		}
	}

/**
 * Removes the macros from the selected macro profile
 * @param macros
 *          list of macros chosen by the user
 * @param messageBoxHandler
 *          handles the confirmation message to be shown to the user before the macros are deleted
 * @return count of macros deleted
 */
	public int deleteMarcos(List<Macro> macros, IMessageBoxHandler messageBoxHandler) {
		// Stays 0 for an empty list, where no dialog appears, and for any answer other than YES.
		int l_deletedCount = 0;
		if (!macros.isEmpty()) {
			String l_message = "";
			// One macro is named inline. Several are listed one per line, e.g. macros A and B give
			// "\nA\nB" for the plural message.
			if (macros.size() != 1) {
				StringBuilder l_macroNames = new StringBuilder();
				for (Macro l_macro : macros)
					l_macroNames.append("\n").append(l_macro.getName());

				l_message = RES.getMessage("questions.deletemacros.message.n", l_macroNames.toString());
			} else
				l_message = RES.getMessage("questions.deletemacros.message.1", macros.get(0).getName());

			MessageOption l_delete = messageBoxHandler.handleAndWait(QuestionBuilder.create().dialogTitle(RES.getString("questions.deletemacros.title"))
				.title(RES.getString("questions.deletemacros.title")).message(l_message).hideCancel().defaultOption(MessageOption.NO).build());
			if (l_delete == MessageOption.YES) {
				for (Macro l_macro : macros) {
					// Removal goes through the profile, not the cache. Only macros the profile
					// reports as removed are counted.
					if (getSelectedMacroProfile().removeMacro(l_macro))
						l_deletedCount++;
				}
				return l_deletedCount;
			}
		}
		return l_deletedCount;
	}

/**
 * Getter
 * @return
 *          list of macros of the selected macro profile
 */
	public ObservableList<Macro> getMacrosUnmodifiable() {
		// A read-only view of the cache, so holders see later changes but cannot edit it.
		return FXCollections.unmodifiableObservableList(m_macros);
	}

/**
 * Getter
 * @return
 *          property representing selected macro profile
 */
	public ObjectProperty<MacroProfile> selectedMacroProfileProperty() {
		return m_macroProfileRepository.selectedProfileProperty();
	}

/**
 * Getter
 * @return
 *          selected macro profile
 */
	public MacroProfile getSelectedMacroProfile() {
		return m_macroProfileRepository.getSelectedProfile();
	}

/**
 * Setter
 * @param profile
 *          set the selected profile
 */
	public void setSelectedMacroProfile(MacroProfile profile) {
		m_macroProfileRepository.setSelectedProfile(profile);
	}

/**
 * Getter
 * @return
 *          list of macro profiles
 */
	public ObservableList<MacroProfile> getMacroProfilesUnmodifiable() {
		return m_macroProfileRepository.getMacroProfilesUnmodifiable();
	}

/**
 * Getter for the selectedMacroProfile
 * @return
 *          the boolean property of the selected macro profile representing whether it is deletable or not
 */
	public ReadOnlyBooleanProperty selectedMacroProfileDeletableProperty() {
		return m_profileDeletable;
	}

/**
 * Getter
 * @return
 *          whether macro profile selected is deletable or not
 */
	public boolean isSelectedMacroProfileDeletable() {
		return m_profileDeletable.get();
	}

/**
 * The macro player is resumed if it was paused or else the given macros are played
 * @param macros
 *          macros to be played
 */
	public void playMacroPlayer(List<Macro> macros) {
		// While paused, the given macros are ignored and the interrupted run continues.
		if (m_player.isPaused())
			m_player.resume();
		else
			m_player.play(macros);
	}

	void pauseMacroPlayer() {
		m_player.pause();
	}

	void stopMacroPlayer() {
		m_player.stop();
	}

/**
 * Getter
 * @return playable property of macro Player
 */
	public ReadOnlyBooleanProperty playableProperty() {
		return m_player.playableProperty();
	}

/**
 * Getter
 * @return
 *          whether macro player is playable
 */
	public boolean isPlayable() {
		return m_player.playableProperty().get();
	}

/**
 * Getter
 * @return playing property boolean of macro player
 */
	public ReadOnlyBooleanProperty playingProperty() {
		return m_player.playingProperty();
	}

/**
 * Getter
 * @return paused property boolean of macro player
 */
	public ReadOnlyBooleanProperty pausedProperty() {
		return m_player.pausedProperty();
	}

/**
 * Getter
 * @return
 *          halt reason of send telegram result
 */
	public ReadOnlyObjectProperty<ISendTelegramResult> haltReasonProperty() {
		return m_player.haltReasonProperty();
	}

/**
 * Returns the last open file location
 * @return
 *          returns the location
 */
	public Path getInitialFileOpenLocation() {
		return m_terminalSettings.getLastOpenFileLocation();
	}

/**
 * Set the last open file location
 * @param location
 *          sets location for the last open file
 */
	public void setLastOpenFileLocation(String location) {
		m_terminalSettings.setLastOpenFileLocation(location);
	}

/**
 * Setter
 * @param open
 *          whether the macro editor should be opened
 */
	public void setOpenMacroEditorOption(boolean open) {
		m_terminalSettings.openMacroEditorProperty().set(open);
	}

/**
 * User can import selected profile from the file chooser
 * @param fileSelectionHandler
 *          the selected file to be opened
 * @param msgBoxHandler
 *          message to be displayed for the success or failure of importing profile
 */
	public void importProfile(IFileSelectionHandler fileSelectionHandler, IMessageBoxHandler msgBoxHandler) {
		File l_selectedProfile = fileSelectionHandler.handleOpenFile(
			FileChooserBuilder.create().initialDirectory(m_terminalSettings.getLastOpenFileLocation())
				.addExtensionFilter(RES.getString("filechooser.profile.description"), "*.macp").build()
			);

		// Null means the chooser was cancelled, and then nothing changes.
		if (l_selectedProfile != null) {
			// update last open path
			updateLastOpenFileLocation(l_selectedProfile);

			ImportExportResult<MacroProfile> l_import = m_macroProfileRepository.importMacroProfile(l_selectedProfile.toPath());
			// Only a successful import changes the selection, to the imported profile.
			if (l_import.isSuccessful())
				setSelectedMacroProfile(l_import.getResult());
			else {
				ErrorBuilder l_errorBuilder = ErrorBuilder.create().dialogTitle(RES.getString("errors.import.dialogtitle"))
					.title(RES.getString("errors.import.dialogtitle")).message(RES.getString("errors.import.profile.message"));
				createErrorDetails(l_import, l_errorBuilder);
				msgBoxHandler.handleAndWait(l_errorBuilder.build());
			}
		}
	}

/**
 * User can export the macro profile into the file system
 * @param fileSelectionHandler
 *          the selected file to be saved
 * @param msgBoxHandler
 *          message to be displayed for the success or failure of exporting profile
 */
	public void exportProfile(IFileSelectionHandler fileSelectionHandler, IMessageBoxHandler msgBoxHandler) {
		File l_selectedProfile = fileSelectionHandler.handleSaveFile(
			FileChooserBuilder.create().initialDirectory(m_terminalSettings.getLastOpenFileLocation())
				.addExtensionFilter(RES.getString("filechooser.profile.description"), "*.macp").build()
			);

		if (l_selectedProfile != null) {
			// update last open path
			updateLastOpenFileLocation(l_selectedProfile);

			// Always exports the currently selected profile.
			ImportExportResult<MacroProfile> l_export = m_macroProfileRepository.exportMacroProfile(getSelectedMacroProfile(), l_selectedProfile.toPath());
			if (l_export.isSuccessful()) {
				msgBoxHandler.handleAndWait(InfoBuilder.create().dialogTitle(RES.getString("infos.export.dialogtitle"))
					.title(RES.getString("infos.export.dialogtitle")).message(RES.getMessage("infos.export.profile.successful.message")).build());
			} else {
				ErrorBuilder l_errorBuilder = ErrorBuilder.create().dialogTitle(RES.getString("errors.export.dialogtitle"))
					.title(RES.getString("errors.export.dialogtitle")).message(RES.getString("errors.export.profile.message"));
				createErrorDetails(l_export, l_errorBuilder);
				msgBoxHandler.handleAndWait(l_errorBuilder.build());
			}
		}
	}

	/**
	 * An attached exception is shown in preference to the localized text for the result type.
	 */
	private void createErrorDetails(ImportExportResult<?> result, ErrorBuilder errorBuilder) {
		if (result.getCause() != null) {
			errorBuilder.details(result.getCause());
		} else {
			errorBuilder.detailsTxt(localizeErrorResult(result));
		}
	}

/**
 * Imports selected macros from the filechooser
 * @param fileSelectionHandler
 *          the selected file or list to be opened
 * @param msgBoxHandler
 *          message to be displayed for the failure of importing macros
 */
	public void importMacros(IFileSelectionHandler fileSelectionHandler, IMessageBoxHandler msgBoxHandler) {
		FileChooserContent l_content = new FileChooserContent.FileChooserBuilder()
			.addExtensionFilter(RES.getString("filechooser.macros.description"), "*.mac", "*.xml")
			.select(RES.getString("filechooser.macros.description"))
			.initialDirectory(m_terminalSettings.getLastOpenFileLocation()).build();

		List<File> l_macroFiles = fileSelectionHandler.handleOpenMultipleFiles(l_content);
		// Null or empty means nothing was chosen.
		if ((l_macroFiles != null) && (!l_macroFiles.isEmpty())) {
			// update last open path
			updateLastOpenFileLocation(l_macroFiles.get(0));

			StringBuilder l_detailsTxtBuilder = new StringBuilder();
			int l_erroneousImports = 0;
			// Every file is imported into the selected profile, even after earlier failures. Each
			// failure adds one "name: reason" line to the details.
			for (File l_file : l_macroFiles) {
				ImportExportResult<Macro> l_result = m_macroProfileRepository.importMacro(getSelectedMacroProfile(), l_file.toPath());
				if (!l_result.isSuccessful()) {
					l_detailsTxtBuilder.append(l_file.getName()).append(": ").append(localizeErrorResult(l_result)).append("\n");
					l_erroneousImports++;
				}
			}

			if (l_erroneousImports > 0) {
				// Singular or plural wording depends on how many files were chosen, not how many
				// failed. For example, 3 files with 1 failure give the plural message with one
				// detail line.
				String l_message = l_macroFiles.size() == 1 ? RES.getString("errors.import.macros.message.1") : RES.getString("errors.import.macros.message.n");
				msgBoxHandler.handle(ErrorBuilder.create().dialogTitle(RES.getString("errors.import.dialogtitle")).title(RES.getString("errors.import.dialogtitle"))
					.message(l_message).detailsTxt(l_detailsTxtBuilder.toString()).build());
			}
		}
	}

/**
 * Exports selected macros into the file system
 * @param macros
 *          selected macros to be exported
 * @param fileSelectionHandler
 *          the target directory to be chosen
 * @param msgBoxHandler
 *          message to be displayed for the success or failure of exporting macros
 */
	public void exportMacros(List<Macro> macros, IFileSelectionHandler fileSelectionHandler, IMessageBoxHandler msgBoxHandler) {
		// An empty list only logs and returns, without opening the directory chooser.
		if (macros.isEmpty()) {
			LOG.log(Level.INFO, "Unable to export an empty list of macros!");
			return;
		}

		File l_targetDirectory = fileSelectionHandler.handleChooseDirectory(DirectoryChooserBuilder.create()
			.initialDirectory(m_terminalSettings.getLastOpenFileLocation()).build());

		if (l_targetDirectory != null) {
			// Stores the chosen directory itself, unlike updateLastOpenFileLocation, which stores
			// a parent.
			m_terminalSettings.setLastOpenFileLocation(l_targetDirectory.toPath().toString());

			StringBuilder l_errorDetailsBuilder = new StringBuilder();
			int l_erroneousExports = 0;
			// Each macro is exported separately into the directory. Failures do not stop the
			// remaining exports.
			for (Macro l_macro : macros) {
				ImportExportResult<Macro> l_export = m_macroProfileRepository.exportMacro(l_macro, l_targetDirectory.toPath());
				if (!l_export.isSuccessful()) {
					l_errorDetailsBuilder.append(l_macro.getName()).append(": ").append(localizeErrorResult(l_export)).append("\n");
					l_erroneousExports++;
				}
			}

			MessageBoxContent l_content;
			// A single box sums up the run. Any failure turns it into an error, e.g. 2 of 3
			// failing gives the plural error with two detail lines.
			if (l_erroneousExports > 0) {
				// Wording is chosen by the number of macros, not the number of failures.
				String l_message = macros.size() == 1 ? RES.getString("errors.export.macros.message.1") : RES.getString("errors.export.macros.message.n");
				l_content = ErrorBuilder.create()
					.dialogTitle(RES.getString("errors.export.dialogtitle")).title(RES.getString("errors.export.dialogtitle"))
					.message(l_message).detailsTxt(l_errorDetailsBuilder.toString()).build();
			} else {
				String l_message = macros.size() == 1 ? RES.getString("infos.export.macros.successful.message.1")
					: RES.getString("infos.export.macros.successful.message.n");

				l_content = InfoBuilder.create().dialogTitle(RES.getString("infos.export.dialogtitle"))
					.title(RES.getString("infos.export.dialogtitle")).message(l_message).build();
			}
			msgBoxHandler.handle(l_content);
		}
	}

// set the last open file location to the parent directory of selected file

	private void updateLastOpenFileLocation(File selection) {
		// getParent is null for a root or a bare file name, and then the stored location stays as
		// it was.
		Path l_directory = selection.toPath().getParent();
		if (l_directory != null)
			m_terminalSettings.setLastOpenFileLocation(l_directory.toString());
	}

// maps the return code of the result to a localized error text

	private String localizeErrorResult(ImportExportResult<?> result) {
		// Types without a case of their own get the generic unknown text.
		switch (result.getType()) {
		case INVALID_FILEFORMAT :
			return RES.getString("errors.codes.invalidfileformat");
		case IO_ERROR :
			return RES.getString("errors.codes.ioerror");
		case FILE_NOT_FOUND :
			return RES.getString("errors.codes.filenotfound");
		case ACCESS_DENIED :
			return RES.getString("errors.codes.accessdenied");
		case SAVE_FAILED :
			return RES.getString("errors.codes.savefailed");
		default :
			return RES.getString("errors.codes.unknown");
		}
	}

	/**
	 * @see de.galrivio.sopas.terminalfx.internal.macro.profile.IMacroProfileRepositoryListener#macroAdded(de.galrivio.sopas.terminalfx.internal.macro.profile.MacroProfile,
	 *      de.galrivio.sopas.terminalfx.internal.macro.Macro)
	 */
	@Override
	public void macroAdded(MacroProfile profile, Macro macro) {
		// Events for profiles other than the selected one are ignored. The add runs on the FX
		// thread, and the caller blocks until it is applied, so the cache is only changed there.
		if (getSelectedMacroProfile().equals(profile))
			FXUtil.runLaterAndWait(() -> m_macros.add(macro));
	}

	/**
	 * @see de.galrivio.sopas.terminalfx.internal.macro.profile.IMacroProfileRepositoryListener#macroRemoved(de.galrivio.sopas.terminalfx.internal.macro.profile.MacroProfile,
	 *      de.galrivio.sopas.terminalfx.internal.macro.Macro)
	 */
	@Override
	public void macroRemoved(MacroProfile profile, Macro macro) {
		// Same rule as for additions: only the selected profile's removals reach the cache,
		// applied on the FX thread while the caller waits.
		if (getSelectedMacroProfile().equals(profile))
			FXUtil.runLaterAndWait(() -> m_macros.remove(macro));
	}
}
