package de.galrivio.sopas.firmwaredownload.common.ui;

import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FileUtils;

/**
 * Utility methods for the firmware download
 */
public final class Util {
	private static final String SDV_FILE_POSTFIX = ".sdv";
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(Util.class);

	private static final String PREFS_ROOT = "FirmwareDownload";
	private static final String PREFS_KEY_SELECTED_SDV = "SelectedSdv";

	/**
	 * Directories are accepted so the chooser can browse into them. File names match ".sdv" in any
	 * letter case.
	 */
	private static final FileFilter SDV_FILTER = new FileFilter() {

		@Override
		public boolean accept(final File f) {
			if (f.getName().toLowerCase().endsWith(SDV_FILE_POSTFIX) || f.isDirectory()) {
				return true;
			}
			return false;
		}

		@Override
		public String getDescription() {
			return RES.getString("Util.SDV.FileDescription");
		}
	};

	private Util() {
		/* avoid instantiation */
	}

	public static void showError(final Container owner, final String message,
			final Throwable throwable, final File tmpSdv) {
		// A different button set is offered only when a temporary SDV exists; the SDV options in
		// the message follow the same condition.
		final int l_buttons = tmpSdv != null ? 12 : 1;
		final String l_title = RES.getString("Util.ShowError.Title");
		final StringBuilder l_message = new StringBuilder();
		l_message.append("<html><p>");
		l_message.append(message);
		l_message.append("</p><p>&nbsp;</p><p>");
		l_message.append(RES.getString("Util.ShowError.SdvOption1"));
		if (tmpSdv != null) {
			l_message.append("</p><p>");
			l_message.append(RES.getString("Util.ShowError.SdvOption2"));
			l_message.append("</p><p>&nbsp;</p><p>");
			l_message.append(RES.getString("Util.ShowError.SdvOption3"));
		}
		l_message.append("</p><html>");

		final int l_result = MessageBox.showBox(owner, l_title, l_message.toString(),
				MessageBox.ERROR, l_buttons, MessageBox.YES, null, null,
				-1, throwable);

		/* save the temporary SDV (if there is one) if the user requests it */
		if (l_result == MessageBox.YES) {
			saveSdv(tmpSdv, owner);
		}
	}

	private static void saveSdv(final File src, final Container owner) {

		/* set up file dialog */
		final JFileChooser l_fileChooser = new JFileChooser();
		l_fileChooser.setFileFilter(SDV_FILTER);

		// The path of the last successful save is offered again as the starting selection.
		final String l_selectedFile = getPrefsRoot().get(PREFS_KEY_SELECTED_SDV, null);
		if (l_selectedFile != null) {
			l_fileChooser.setSelectedFile(new File(l_selectedFile));
		}

		/* loop while user wants to save the SDV */
		while (true) {

			/* show file dialog and finish if the user cancels it */
			final int l_result = l_fileChooser.showOpenDialog(owner);
			if (l_result != JFileChooser.APPROVE_OPTION)
				return;

			// The write check below applies && before ||. It rejects an existing read-only file,
			// and it rejects any target whose parent directory is not writable, whether or not the
			// file exists.
			final File l_dst = l_fileChooser.getSelectedFile();

			/* shall an existing file be overwritten? */
			if (l_dst.exists()) {
				// Answering NO reopens the chooser instead of overwriting.
				if (MessageBox.NO == MessageBox.showQuestion(owner,
						RES.getMessage("Util.SaveSdv.Overwrite"), MessageBox.NO))
					continue;
			}

			/* is it writable? */
			if (l_dst.exists() && !l_dst.canWrite() || !l_dst.getParentFile().canWrite()) {
				MessageBox.showError(owner, RES.getMessage("Util.SaveSdv.NotWriteable"));
				MessageBox.showError(owner, RES.getMessage("Util.SaveSdv.CantWrite"));
				continue;
			}

			/* do it */
			try {
				FileUtils.copyFile(src, l_dst);
				// The path is remembered only after the copy succeeded.
				getPrefsRoot().put(PREFS_KEY_SELECTED_SDV,
						l_fileChooser.getSelectedFile().getAbsolutePath());
				return;
			} catch (final IOException e) {
				// After a failed copy the chooser opens again; the loop ends only on cancel or a
				// successful copy.
				MessageBox.showError(owner, RES.getMessage("Util.SaveSdv.Failed"));
			}

		}
	}

	/**
	 * Get the preferences root for this plugin
	 * 
	 * @return preferences node
	 */
	static Preferences getPrefsRoot() {
		return ETPrefs.getUserPrefs(PREFS_ROOT);
	}
}
