/*
 * Declares the operations a log-configuration front end relies on: reading and setting the current
 * and default LoggerAndHandler configurations, getting and setting the current, local, default,
 * config and apply paths, applying a configuration from a source to a destination path with a
 * boolean result, exposing the configuration as a JavaFX property, and showing warning, error and
 * confirm dialogs.
 */
package de.galrivio.davinci.com.logconfig;

import javafx.beans.property.ObjectProperty;

public interface ILogConfigAccessor {
	public LoggerAndHandler readLogConfig();
	public void setDefaultLogConfig(LoggerAndHandler lnh);
	public LoggerAndHandler readDefaultLogConfig();
	public void setLogConfig(LoggerAndHandler lnh);
	public void setCurrentConfigPath(String p);
	public String getCurrentConfigPath();
	public void setLocalConfigPath(String p);
	public String getLocalConfigPath();
	public void setDefaultConfigPath(String p);
	public String getDefaultConfigPath();
	public void setConfigPath(String p);
	public String getConfigPath();
	public void setApplyConfigPath(String p);
	public String getApplyConfigPath();
	public boolean applyConfig(String sourcePath, String destPath);
	public ObjectProperty<LoggerAndHandler> getConfigurationProperty();
	public void showWarningDialog(String title, String message);
	public void showErrorDialog(String title, String message);
	public void showConfirmDialog(String title, String message);

}
