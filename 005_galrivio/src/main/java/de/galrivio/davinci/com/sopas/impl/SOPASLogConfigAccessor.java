/*
 * Implements ILogConfigAccessor for one device: configurations are read and written as whole files
 * through the device's "FileSystemAccess" method using SOPASFileAccess, parsed with
 * LogConfigFactory, and written back from toXML as UTF-8. Only the current and default paths are
 * used for I/O; the local, config and apply paths are only stored for callers. The configuration
 * property is the shared state: a successful parse and a successful setLogConfig store the result
 * there, so bound views follow. The dialogs are posted to the JavaFX thread and may be requested
 * from any thread.
 */
package de.galrivio.davinci.com.sopas.impl;

import de.galrivio.davinci.com.logconfig.ILogConfigAccessor;
import de.galrivio.davinci.com.logconfig.LogConfigFactory;
import de.galrivio.davinci.com.logconfig.LoggerAndHandler;
import de.galrivio.deployment.abstraction.pl05.SOPASFileAccess;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

/**
 * Log configuration of a device, kept as log4edp XML files in the device's file system and
 * reached through its "FileSystemAccess" method. Reads and writes use the current or the default
 * configuration path; the other paths are only held for the UI.
 */
public class SOPASLogConfigAccessor implements ILogConfigAccessor {

	private static final Logger LOG = Logger.getLogger(SOPASLogConfigAccessor.class.getName());

	private IDADevice _device;

	/**
	 * Views such as the logger pane bind to this property in both directions, so setting it
	 * updates them.
	 */
	protected ObjectProperty<LoggerAndHandler> configuration = new SimpleObjectProperty<>();
	protected String m_currentConfigPath;
	protected String m_defaultConfigPath;
	protected String m_localConfigPath;
	protected String m_ConfigPath;
	protected String m_ApplyConfigPath;

	public SOPASLogConfigAccessor(IDADevice device) {
		_device = device;
	}

	@Override
	public LoggerAndHandler readLogConfig() {
		// A null current path yields null without contacting the device.
		return readConfig(m_currentConfigPath);
	}

	@Override
	public LoggerAndHandler readDefaultLogConfig() {
		// Reading the default also puts it into the configuration property, so bound views then
		// show the default and not the current one.
		return readConfig(m_defaultConfigPath);
	}

	@Override
	public void setLogConfig(LoggerAndHandler lnh) {
		// The property changes only after both the write and the close have succeeded, so a view
		// never shows a configuration the device did not accept.
		if (writeFile(m_currentConfigPath, lnh.toXML().toString().getBytes(StandardCharsets.UTF_8))) {
			configuration.set(lnh);
		}
	}

	@Override
	public void setDefaultLogConfig(LoggerAndHandler lnh) {
		// Unlike setLogConfig, this leaves the configuration property unchanged and ignores
		// whether the write succeeded.
		writeFile(m_defaultConfigPath, lnh.toXML().toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Copies the configuration file sourcePath to destPath on the device.
	 */
	@Override
	public boolean applyConfig(String sourcePath, String destPath) {
		byte[] content = readFile(sourcePath);
		// A failed read skips the write because && short-circuits; the result is true only when
		// both steps succeed, and an empty source is copied as an empty file.
		return content != null && writeFile(destPath, content);
	}

	/**
	 * Reads and parses a configuration file; the result becomes the configuration property.
	 * Returns null if the file cannot be read or parsed.
	 */
	private LoggerAndHandler readConfig(String path) {
		byte[] content = readFile(path);
		if (content == null) {
			return null;
		}
		LoggerAndHandler lnh = new LogConfigFactory().createLoggerAndHandler(new ByteArrayInputStream(content));
		// A null result from parsing leaves the property as it was.
		if (lnh != null) {
			configuration.set(lnh);
		}
		return lnh;
	}

	private byte[] readFile(String path) {
		if (path == null) {
			return null;
		}
		IDAMethod m = _device.getMethod("FileSystemAccess");
		// open returns a handle, and a negative value is taken to mean the file could not be
		// opened.
		long hnd = SOPASFileAccess.open(m, path, "r");
		if (hnd < 0) {
			LOG.log(Level.WARNING, "Cannot open " + path + " on the device");
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// One-element arrays act as out-parameters, which read sets to flag end of file or an
		// error.
		boolean[] eof = { false };
		boolean[] err = { false };
		// The loop reads chunks of at most MAX_BUFFER_SIZE and appends each one until read flags
		// end of file or an error.
		while (!eof[0] && !err[0]) {
			byte[] chunk = SOPASFileAccess.read(m, hnd, SOPASFileAccess.MAX_BUFFER_SIZE, eof, err);
			out.write(chunk, 0, chunk.length);
		}
		// The handle is closed before err is checked, so a failed read does not leave it open; the
		// result of close is not checked here, unlike in writeFile.
		SOPASFileAccess.close(m, hnd);
		if (err[0]) {
			LOG.log(Level.WARNING, "Reading " + path + " from the device failed");
			return null;
		}
		return out.toByteArray();
	}

	private boolean writeFile(String path, byte[] content) {
		if (path == null) {
			return false;
		}
		IDAMethod m = _device.getMethod("FileSystemAccess");
		long hnd = SOPASFileAccess.open(m, path, "w");
		if (hnd < 0) {
			LOG.log(Level.WARNING, "Cannot open " + path + " on the device for writing");
			return false;
		}
		boolean[] err = { false };
		// The whole content is sent in a single write call.
		SOPASFileAccess.write(m, hnd, content, 0, content.length, err);
		// Closing counts toward success here, so a failed close makes the whole write fail.
		boolean closed = SOPASFileAccess.close(m, hnd);
		if (err[0] || !closed) {
			LOG.log(Level.WARNING, "Writing " + path + " to the device failed");
			return false;
		}
		return true;
	}

	@Override
	public void setCurrentConfigPath(String p) {
		m_currentConfigPath = p;
	}

	@Override
	public String getCurrentConfigPath() {
		return m_currentConfigPath;
	}

	@Override
	public void setLocalConfigPath(String p) {
		m_localConfigPath = p;
	}

	@Override
	public String getLocalConfigPath() {
		return m_localConfigPath;
	}

	@Override
	public void setDefaultConfigPath(String p) {
		m_defaultConfigPath = p;
	}

	@Override
	public String getDefaultConfigPath() {
		return m_defaultConfigPath;
	}

	@Override
	public void setConfigPath(String p) {
		m_ConfigPath = p;
	}

	@Override
	public String getConfigPath() {
		return m_ConfigPath;
	}

	@Override
	public void setApplyConfigPath(String p) {
		m_ApplyConfigPath = p;
	}

	@Override
	public String getApplyConfigPath() {
		return m_ApplyConfigPath;
	}

	@Override
	public ObjectProperty<LoggerAndHandler> getConfigurationProperty() {
		return configuration;
	}

	@Override
	public void showWarningDialog(String title, String message) {
		showDialog(AlertType.WARNING, title, message);
	}

	@Override
	public void showErrorDialog(String title, String message) {
		showDialog(AlertType.ERROR, title, message);
	}

	@Override
	public void showConfirmDialog(String title, String message) {
		// The confirmation is shown as an information alert.
		showDialog(AlertType.INFORMATION, title, message);
	}

	private static void showDialog(AlertType type, String title, String message) {
		// An Alert must be created and shown on the FX application thread; runLater also means the
		// method returns before the dialog appears.
		Platform.runLater(() -> {
			Alert alert = new Alert(type, message);
			alert.setTitle(title);
			alert.setHeaderText(title);
			alert.show();
		});
	}
}
