/*
 * Routes log configuration reads and writes through the model's task queue and shows user dialogs
 * on the JavaFX thread. Each public read or write enqueues a small task whose work calls the
 * matching superclass method on the device executor. Reader tasks wait there for the call to
 * finish, while setter tasks only schedule it. The read methods then return the current value of
 * the inherited configuration property. Config paths are plain inherited fields, and applyConfig
 * goes straight to the superclass.
 */
package de.galrivio.davinci.com.idefix.impl;

import de.galrivio.davinci.com.logconfig.LoggerAndHandler;
import de.galrivio.davinci.com.sopas.impl.SOPASLogConfigAccessor;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.concurrent.DFXTaskBase;
import de.galrivio.sopas.idefix.ui.api.DFXWindow;
import de.galrivio.sopas.idefix.ui.api.dialogbox.DFXDialogBox;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;

public class IDeFiXLogConfigAccessor extends SOPASLogConfigAccessor {
    private DFXModel m_model;
    private DFXWindow<DFXModel> m_window;

    /**
     * The task waits on the device executor, so the superclass read finishes before the task ends.
     * Its result and exception hooks do nothing, so an exception from the read is not reported by
     * the task.
     */
    private class LogConfigReader extends DFXTaskBase<DFXModel, Void> {
        LogConfigReader() {
        }

        @Override
        public Void doWork() throws Exception {
            invokeAndWaitOnDeviceExecutor(() -> readSuperLogConfig());
            return null;
        }

        @Override
        public void handleResult(Void result) {
        }

        public void handleException(Exception exception) {
        }
    }

    private class DefaultLogConfigReader extends DFXTaskBase<DFXModel, Void> {
        DefaultLogConfigReader() {
        }

        @Override
        public Void doWork() throws Exception {
            invokeAndWaitOnDeviceExecutor(() -> readSuperDefaultLogConfig());
            return null;
        }

        @Override
        public void handleResult(Void result) {
        }

        public void handleException(Exception exception) {
        }
    }

    /**
     * Uses invokeLaterOnDeviceExecutor, so the task ends once the write is scheduled, not when the
     * write is done.
     */
    private class LogConfigSetter extends DFXTaskBase<DFXModel, Void> {
        private LoggerAndHandler m_config;

        public LogConfigSetter(LoggerAndHandler config) {
            m_config = config;
        }

        @Override
        public Void doWork() throws Exception {
            invokeLaterOnDeviceExecutor(() -> setSuperLogConfig(m_config));
            return null;
        }

        @Override
        public void handleResult(Void result) {
        }

        public void handleException(Exception exception) {
        }
    }

    private class DefaultLogConfigSetter extends DFXTaskBase<DFXModel, Void> {
        private LoggerAndHandler m_config;

        public DefaultLogConfigSetter(LoggerAndHandler config) {
            m_config = config;
        }

        @Override
        public Void doWork() throws Exception {
            invokeLaterOnDeviceExecutor(() -> setSuperDefaultLogConfig(m_config));
            return null;
        }

        @Override
        public void handleResult(Void result) {
        }

        public void handleException(Exception exception) {
        }
    }

    public IDeFiXLogConfigAccessor(DFXModel model, DFXWindow<DFXModel> window) {
        super(model.getDevice().getIDADevice());
        m_model = model;
        m_window = window;
    }

    @Override
    public void setLogConfig(LoggerAndHandler config) {
        m_model.enqueueAsTask("", new LogConfigSetter(config));
    }

    /**
     * Private bridges like this one let the task lambdas reach the superclass method instead of
     * the override here, which would enqueue another task.
     */
    private void setSuperLogConfig(LoggerAndHandler config) {
        super.setLogConfig(config);
    }

    @Override
    public LoggerAndHandler readLogConfig() {
        m_model.enqueueAsTask("", new LogConfigReader());
        // Returns the property's current value at once. It reflects the read only if the queued
        // task has already run.
        return configuration.get();
    }

    private LoggerAndHandler readSuperLogConfig() {
        return super.readLogConfig();
    }

    @Override
    public void setDefaultLogConfig(LoggerAndHandler config) {
        m_model.enqueueAsTask("", new DefaultLogConfigSetter(config));
    }

    private void setSuperDefaultLogConfig(LoggerAndHandler config) {
        super.setDefaultLogConfig(config);
    }

    @Override
    public LoggerAndHandler readDefaultLogConfig() {
        m_model.enqueueAsTask("", new DefaultLogConfigReader());
        // Returns the same configuration property that readLogConfig returns; no separate default
        // property is used here.
        return configuration.get();
    }

    private LoggerAndHandler readSuperDefaultLogConfig() {
        return super.readDefaultLogConfig();
    }

    @Override
    public void setCurrentConfigPath(String path) {
        // Only stores the path in the inherited field; nothing is read from or written to the
        // device.
        m_currentConfigPath = path;
    }

    @Override
    public String getCurrentConfigPath() {
        return m_currentConfigPath;
    }

    @Override
    public void setDefaultConfigPath(String path) {
        m_defaultConfigPath = path;
    }

    @Override
    public String getDefaultConfigPath() {
        return m_defaultConfigPath;
    }

    @Override
    public boolean applyConfig(String applyFileName, String configFileName) {
        return super.applyConfig(applyFileName, configFileName);
    }

    @Override
    public ObjectProperty<LoggerAndHandler> getConfigurationProperty() {
        return configuration;
    }

    @Override
    public void showWarningDialog(String title, String message) {
        // The dialog is built on the calling thread, but showing it is posted to the JavaFX
        // application thread. This method therefore returns without waiting for the user.
        DFXDialogBox dialog = DFXDialogBox.WarningBuilder.create().title(title).message(message).build();
        Platform.runLater(() -> {
            m_window.handleAndWait(dialog);
        });
    }

    @Override
    public void showErrorDialog(String title, String message) {
        DFXDialogBox dialog = DFXDialogBox.ErrorBuilder.create().title(title).message(message).build();
        Platform.runLater(() -> {
            m_window.handleAndWait(dialog);
        });
    }

    @Override
    public void showConfirmDialog(String title, String message) {
        DFXDialogBox dialog = DFXDialogBox.InfoBuilder.create().title(title).message(message).build();
        Platform.runLater(() -> {
            m_window.handleAndWait(dialog);
        });
    }

    @Override
    public void setConfigPath(String path) {
        m_ConfigPath = path;
    }

    @Override
    public String getConfigPath() {
        return m_ConfigPath;
    }

    @Override
    public void setApplyConfigPath(String path) {
        m_ApplyConfigPath = path;
    }

    @Override
    public String getApplyConfigPath() {
        return m_ApplyConfigPath;
    }

}
