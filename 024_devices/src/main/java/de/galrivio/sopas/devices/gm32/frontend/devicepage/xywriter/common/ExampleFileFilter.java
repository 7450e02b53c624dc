/*
 * Holds a list of lowercased extensions and an optional description, and uses them both to accept
 * files and to build the label the file chooser shows.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: shows folders and the files whose extension (after the last dot, any
 * case) is one of the added extensions.
 */
public class ExampleFileFilter extends FileFilter {

	private final List<String> extensions = new ArrayList<String>();
	private String description;

	public void addExtension(String extension) {
		extensions.add(extension.toLowerCase());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// A leading or trailing dot rejects the name, so .csv and data. fail, while data.CSV
		// passes once csv was added.
		return dot > 0 && dot < name.length() - 1 && extensions.contains(name.substring(dot + 1).toLowerCase());
	}

	@Override
	public String getDescription() {
		// Text with csv and txt added gives Text (*.csv, *.txt), and no description gives just
		// (*.csv, *.txt).
		StringBuilder text = new StringBuilder(description == null ? "" : description + " ");
		text.append('(');
		for (int i = 0; i < extensions.size(); i++) {
			text.append(i == 0 ? "*." : ", *.").append(extensions.get(i));
		}
		return text.append(')').toString();
	}
}
