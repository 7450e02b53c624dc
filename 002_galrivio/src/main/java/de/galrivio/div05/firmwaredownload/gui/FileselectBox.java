/*
 * Filters a file chooser by extension and remembers the last directory used for each description.
 * The JFileChooser is static, so all instances share one chooser, its current directory and its
 * selection. The constructor restores the directory stored under the description key. When the
 * dialog is approved, open stores the chooser's current directory back under that key. getPath and
 * getPaths read the shared chooser's selection.
 */
package de.galrivio.div05.firmwaredownload.gui;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileselectBox extends FileFilter {


	private String _description = "";
	private String _title = "FileSelectBox";
	private List _extension=new ArrayList();
	/**
	 * Shared by all instances, so the selection read by getPath is from the most recent open call
	 * of any instance.
	 */
	private static JFileChooser _filechooser=new JFileChooser();


	public FileselectBox(String ex, String sDescription) {
		this.setDescription(sDescription);
		this.addExt(ex);


		PropertiesProvider.load("plconfig.properties");
		// The description doubles as the properties key for the remembered directory.
		String path = PropertiesProvider.getValue(sDescription);

		if(path.equals("error") == false)
		{
			_filechooser.setCurrentDirectory(new java.io.File(path));
		}
	}

	public void setTitle(String title) {
		_title = title;
	}

	public void addExt(String ex) {
		_extension.add(ex);
	}

	public boolean accept(File f) {
		// Directories are always accepted, so the user can navigate.
		if (f.isDirectory())
			return true;

		if (f.isFile()) {
			for (int i=0; i<_extension.size(); i++) {
				// A case-insensitive suffix match: the extension "bin" accepts "FW.BIN" and also
				// "xbin".
				if (f.getName().toLowerCase().endsWith(((String)_extension.get(i)).toLowerCase()))
					return true;
			}
		}
		else {
			// Paths that are neither a file nor a directory are rejected.
			return false;
		}

		return false;
	}

	public void setDescription(String des) {
		_description = des;
	}

	public String getDescription() {
		return _description;
	}

	public boolean open(boolean multifiles, Component comp) {
		boolean open=false;

		// Clears the previous selection before the dialog is shown.
		_filechooser.setSelectedFile(new File(""));
		_filechooser.addChoosableFileFilter(this);
		_filechooser.setDialogTitle(_title);
		_filechooser.setMultiSelectionEnabled(multifiles);

		int returnVal = _filechooser.showOpenDialog(comp);


		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			open=true;

			// Only an approved dialog stores the directory, under the description key.
			PropertiesProvider.setValue(this.getDescription(), _filechooser.getCurrentDirectory().getAbsolutePath());
			PropertiesProvider.save();


		}

		return open;
	}

	public String getPath() {
		return _filechooser.getSelectedFile().getPath();
	}

	public String[] getPaths() {
		File[] paths=_filechooser.getSelectedFiles();
		String[] s=new String[paths.length];

		for (int i=0; i<paths.length; i++ ) {
			s[i]=paths[i].getPath();
		}

		return s;
	}

	/**
	 * Replaces all earlier extensions with the single one given.
	 */
	public void setExt(String ext) {

		this._extension.clear();
		this.addExt(ext);

	}

}
