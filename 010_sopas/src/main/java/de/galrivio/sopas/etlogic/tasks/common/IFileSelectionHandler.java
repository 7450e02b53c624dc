/*
 * Declares file dialogs for opening one or several files, saving, and choosing a directory, each
 * configured by a FileChooserContent.
 */
package de.galrivio.sopas.etlogic.tasks.common;

import java.io.File;
import java.util.List;

public interface IFileSelectionHandler {
	File handleOpenFile(FileChooserContent content);

	List<File> handleOpenMultipleFiles(FileChooserContent content);

	File handleSaveFile(FileChooserContent content);

	File handleChooseDirectory(FileChooserContent content);
}
