/*
 * Wraps a file chooser that has one regex-based filter and keeps, for each description, the last
 * directory the user approved. The constructor restores that directory from user preferences. open
 * shows the dialog and stores the new directory when the user approves. getPath or getPaths then
 * read the selection.
 */
package de.galrivio.deployment.packageloader.gui.config;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileselectBox {

	private class Filter extends FileFilter {
		private String _ext;
		private String _desc;

		public Filter(String ext, String desc) {
			_ext = ext;
			_desc = desc;
		}

		@Override
		public boolean accept(File f) {
			// The lower-cased name must match the whole expression, so the expression has to be
			// written in lower case; for example .*\.xml accepts Data.XML. Directories always pass
			// so the user can move between folders.
			return (f.getName().toLowerCase().matches(_ext) || f.isDirectory());
		}

		@Override
		public String getDescription() {
			return _desc;
		}
	}

	private String _title = "FileSelectBox";
	private List<String> _extension = new ArrayList<String>();
	private String _description;
	private JFileChooser _filechooser = new JFileChooser();

	public FileselectBox(String ex, String sDescription) {
		Filter filter = new Filter(ex, sDescription);
		_filechooser.setSelectedFile(new File(""));
		_filechooser.resetChoosableFileFilters();
		_filechooser.addChoosableFileFilter(filter);
		_filechooser.setFileFilter(filter);
		_filechooser.setDialogTitle(_title);
		_filechooser.setFileHidingEnabled(true);
		_description = sDescription;
		Preferences prefs = Preferences.userNodeForPackage(getClass());

		// The description is also the preference key; the default "error" marks that no directory
		// has been stored yet.
		String path = prefs.get(sDescription, "error");
		if (!path.equals("error"))
			_filechooser.setCurrentDirectory(new File(path));
	}

	public void setTitle(String title) {
		_title = title;
	}

	public void addExt(String ex) {
		_extension.add(ex);

	}

	/**
	 * Returns true only on approval; cancelling leaves the stored preferences unchanged.
	 */
	public boolean open(boolean multifiles, Component comp) {
		_filechooser.setMultiSelectionEnabled(multifiles);
		if (_filechooser.showOpenDialog(comp) == JFileChooser.APPROVE_OPTION) {
			Preferences prefs = Preferences.userNodeForPackage(getClass());
			prefs.put(_description, _filechooser.getCurrentDirectory().getAbsolutePath());
			try {
				// Writes the stored directory to the backing store; a failure is only printed, and
				// open still returns true.
				prefs.sync();
			} catch (BackingStoreException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	public String getPath() {
		// Needs a selected file, as after an approved open or setPath.
		return _filechooser.getSelectedFile().getPath();
	}

	public String[] getPaths() {
		File[] paths = _filechooser.getSelectedFiles();
		String[] s = new String[paths.length];
		for (int i = 0; i < paths.length; i++)
			s[i] = paths[i].getPath();
		return s;
	}

	public void setPath(String text) {
		_filechooser.setSelectedFile(new File(text));

	}


}
